/*
 * Paging block of the notice list: page_size, page_num, and total_count as ints, read directly.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class ResponseNoticePagingObject extends JsonParsableObject {
    /**
     * Each int here reads 0 when never assigned. A page size of 0 would break any division used to
     * count pages.
     */
    @ParsableField(name = "page_size")
    public int mPageSize;
    @ParsableField(name = "page_num")
    public int mPageNum;
    @ParsableField(name = "total_count")
    public int mTotalCount;

    public ResponseNoticePagingObject() {
        super();
    }
}
