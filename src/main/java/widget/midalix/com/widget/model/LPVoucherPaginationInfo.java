/*
 * Plain holder for paging counts and flags; nothing here computes them.
 */
package widget.midalix.com.widget.model;

public class LPVoucherPaginationInfo
{
    public int total_count;
    public int limit;
    public int offset;
    public boolean has_more;
    public boolean pagination_toggle;
}
