/*
 * Paging cursor for list requests. It holds a current page index counted from a configurable
 * start, a page size defaulting to 10, flags for more data and cache, page id and version strings,
 * and an optional retry policy. Callers advance with nextPage, go back to the start with reset and
 * test isFirstPage. The fluent setters return this so calls can be chained.
 */
package com.ixnoria.firmware.framework.http.response;

public class PageInfo implements Cloneable {
    private static final int SIZE_PER_PAGE = 10;
    private String pageId = "";
    private String pageVersion = "";
    /**
     * setStartPageIndex does not move pageIndex. After setStartPageIndex(1), pageIndex stays 0
     * until reset sets it to 1; nextPage then gives 2.
     */
    private int startPageIndex = 0;
    private int pageIndex = 0;
    private int sizePerPage = SIZE_PER_PAGE;
    private boolean hasMore = false;
    private boolean hasCache = false;

    private RetryInfo retryInfo;

    public void nextPage() {
        // Not checked against hasMore; the caller decides whether to advance.
        pageIndex++;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void reset() {
        pageIndex = startPageIndex;
    }

    public boolean isFirstPage() {
        return pageIndex == startPageIndex;
    }

    public int getSizePerPage() {
        return sizePerPage;
    }

    public PageInfo setSizePerPage(int sizePerPage) {
        this.sizePerPage = sizePerPage;
        return this;
    }

    public String getPageVersion() {
        return pageVersion;
    }

    public PageInfo setPageVersion(String pageVersion) {
        this.pageVersion = pageVersion;
        return this;
    }

    public String getPageId() {
        return pageId;
    }

    public PageInfo setPageId(String pageId) {
        this.pageId = pageId;
        return this;
    }

    public int getStartPageIndex() {
        return startPageIndex;
    }

    public PageInfo setStartPageIndex(int startPageIndex) {
        this.startPageIndex = startPageIndex;
        return this;
    }

    public RetryInfo getRetryInfo() {
        return retryInfo;
    }

    public void setRetryInfo(RetryInfo retryInfo) {
        this.retryInfo = retryInfo;
    }

    public boolean hasCache() {
        return hasCache;
    }

    public void setHasCache(boolean hasCache) {
        this.hasCache = hasCache;
    }

    @Override
    public PageInfo clone() throws CloneNotSupportedException {
        return (PageInfo) super.clone();
    }
}
