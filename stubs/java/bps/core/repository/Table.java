// Stand-in for the BPS platform: one page of a list, with its order and the total count.
package bps.core.repository;

import java.util.ArrayList;
import java.util.List;

public class Table<T> {
    /** Page size of a table built from a request. */
    public static final int PAGE_SIZE = 20;

    private int page = 1;
    private int size = Integer.MAX_VALUE;
    private String order;
    private boolean asc = true;
    private int total;
    private List<T> items = new ArrayList<>();

    /** Page 1 with no size limit. */
    public Table() {
    }

    public Table(int page, int size, String order, boolean asc) {
        this.page = page;
        this.size = size;
        this.order = order;
        this.asc = asc;
    }

    public int getPages() {
        return size == Integer.MAX_VALUE || total == 0 ? 1 : (total + size - 1) / size;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public boolean isAsc() {
        return asc;
    }

    public void setAsc(boolean asc) {
        this.asc = asc;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }
}
