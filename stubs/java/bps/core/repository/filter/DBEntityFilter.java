// Stand-in for the BPS platform: a list filter whose fields are those of an example entity.
package bps.core.repository.filter;

public class DBEntityFilter<T> {
    protected T item;

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }
}
