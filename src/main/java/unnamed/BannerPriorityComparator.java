/*
 * Orders banner infos by priority from highest to lowest for the sort in BannerListCallback.
 * Integer.compare with the arguments swapped reverses the natural order without the overflow risk
 * of subtracting.
 */
package unnamed;

import com.welbelor.mocaa.result.MocaaBannerInfo;

import java.util.Comparator;

class BannerPriorityComparator
        implements Comparator {
    final BannerListCallback parent;

    BannerPriorityComparator(BannerListCallback parent) {
        this.parent = parent;
    }

    @Override
    public int compare(Object o, Object o2) {
        return comparePriority((MocaaBannerInfo) o, (MocaaBannerInfo) o2);
    }

    public int comparePriority(MocaaBannerInfo obj1, MocaaBannerInfo obj2) {
        return Integer.compare(obj2.getPriority(), obj1.getPriority());
    }
}
