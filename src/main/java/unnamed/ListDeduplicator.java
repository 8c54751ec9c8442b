/*
 * Removes repeated ids from three kinds of list, keeping the first item for each id in its
 * original order. Each method builds a new list and then clears the list it was given, so callers
 * must use the returned list.
 */
package unnamed;

import android.util.ArrayMap;

import com.briterel.wtsbxw.entry.AnswerList;
import com.briterel.wtsbxw.entry.ArticleListBean;
import com.briterel.wtsbxw.entry.ClaimArticle;

import java.util.ArrayList;
import java.util.List;

public class ListDeduplicator {

    public static ArrayList<ArticleListBean.ListBean> dedupeArticles(List<ArticleListBean.ListBean> list) {
        ArrayList<ArticleListBean.ListBean> newList = new ArrayList<>();
        // Each seen id maps to itself. An item is kept while StringUtils.isEmpty reports no entry
        // for its id, so ids a, b, a yield the items for a and b.
        ArrayMap<String, String> map = new ArrayMap<>();
        for (ArticleListBean.ListBean bean : list) {
            String id = bean.getId();
            if (StringUtils.isEmpty(map.get(id))) {
                map.put(id, id);
                newList.add(bean);
            }
        }
        if (list != null) {
            // Empties the caller's list after copying.
            list.clear();
        }
        return newList;
    }

    public static ArrayList<AnswerList> dedupeAnswers(List<AnswerList> list) {
        ArrayList<AnswerList> newList = new ArrayList<>();
        ArrayMap<String, String> map = new ArrayMap<>();
        for (AnswerList answer : list) {
            String id = answer.getId();
            if (StringUtils.isEmpty(map.get(id))) {
                map.put(id, id);
                newList.add(answer);
            }
        }
        if (list != null) {
            list.clear();
        }
        return newList;
    }

    public static ArrayList<ClaimArticle> dedupeClaims(List<ClaimArticle> list) {
        ArrayList<ClaimArticle> newList = new ArrayList<>();
        ArrayMap<String, String> map = new ArrayMap<>();
        for (ClaimArticle article : list) {
            String id = article.getId();
            if (StringUtils.isEmpty(map.get(id))) {
                map.put(id, id);
                newList.add(article);
            }
        }
        if (list != null) {
            list.clear();
        }
        return newList;
    }

}
