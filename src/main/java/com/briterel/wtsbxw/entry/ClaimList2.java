/*
 * Wraps a list of ClaimArticle items in one public field that is null until assigned.
 */
package com.briterel.wtsbxw.entry;

import java.util.List;

public class ClaimList2 {

    public List<ClaimArticle> list;

}
