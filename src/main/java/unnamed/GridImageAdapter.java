/*
 * Both cell kinds use one item layout: positions before list.size() show a chosen picture's
 * compressed file, and the position equal to list.size() is the add cell. The caller's lists are
 * kept by reference, not copied. The setters do not redraw, so the caller notifies after changing
 * them, while a delete changes the caller's lists and redraws by itself.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.wtsbxw.R;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture grid of a post: the chosen pictures, each with a delete button, and after them an
 * add cell while fewer than the most allowed are chosen. The chosen pictures and their uploaded
 * URLs are two lists kept at the same positions; a delete removes the entry from both.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;

    private final LayoutInflater inflater;
    private final OnAddClickListener onAddClickListener;
    private List<LocalMedia> list = new ArrayList<>();
    private List<String> urlList = new ArrayList<>();
    /**
     * The default cap; while fewer pictures than this are chosen, the grid has one extra add cell.
     */
    private int selectMax = 9;

    /** Called when the add cell is tapped. */
    public interface OnAddClickListener {
        void onAddClick();
    }

    public GridImageAdapter(Context context, OnAddClickListener onAddClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.onAddClickListener = onAddClickListener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }

    @Override
    public int getItemCount() {
        // With 3 pictures and a max of 9 there are 4 cells, the last being the add cell; with 9
        // pictures there is no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only returns TYPE_ADD while the add cell exists, because only then does getItemCount
        // make list.size() a valid position.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types share this layout, so onBindViewHolder sets every listener and
        // visibility again, since holders are recycled between the two types.
        return new ViewHolder(inflater.inflate(R.layout.item_comment_img, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.image.setImageResource(R.drawable.wts_add_picture);
            // INVISIBLE rather than GONE keeps the add cell the same size as picture cells.
            holder.delete.setVisibility(View.INVISIBLE);
            holder.image.setOnClickListener(v -> onAddClickListener.onAddClick());
            return;
        }
        holder.delete.setVisibility(View.VISIBLE);
        // Clears an add listener left over when this holder was last used for the add cell.
        holder.image.setOnClickListener(null);
        ImageLoader.loadImageWithPlaceholder(holder.image.getContext(), list.get(position).getCompressPath(),
                holder.image, R.mipmap.default_horizontal_loading);
        holder.delete.setOnClickListener(v -> {
            // The position is read at tap time because the bound position goes stale after earlier
            // deletes.
            int index = holder.getAdapterPosition();
            if (index == RecyclerView.NO_POSITION || index >= list.size()) {
                return;
            }
            list.remove(index);
            // The URL list may be shorter than the picture list; the URL at the same index is
            // removed only when it exists.
            if (index < urlList.size()) {
                urlList.remove(index);
            }
            // A full refresh also brings the add cell back once the count drops below selectMax.
            notifyDataSetChanged();
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View delete;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.fiv);
            delete = view.findViewById(R.id.iv_del);
        }
    }
}
