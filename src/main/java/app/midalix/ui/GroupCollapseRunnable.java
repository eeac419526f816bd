/*
 * Runnable that collapses one of the first two groups of the host's expandable list: group index 1
 * collapses group 0, and any other index, such as 0, collapses group 1.
 */
package app.midalix.ui;

public final class GroupCollapseRunnable implements Runnable {
    public final GroupClickListener groupListOwner;

    public final int groupIndex;

    public GroupCollapseRunnable(GroupClickListener groupListOwner, int groupIndex) {
        this.groupListOwner = groupListOwner;
        this.groupIndex = groupIndex;
    }

    @Override
    public final void run() {
        // collapse the other of the two groups
        groupListOwner.host.expandableList.collapseGroup(groupIndex == 1 ? 0 : 1);
    }
}
