// Stand-in for mediarouter-v7's MediaRouteSelector (not served by Maven): the set of control categories a route must offer.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
    final List<String> mCategories;

    MediaRouteSelector(List<String> categories) {
        mCategories = categories;
    }

    public static final class Builder {
        private final List<String> mCategories = new ArrayList<String>();

        public Builder addControlCategory(String category) {
            mCategories.add(category);
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(mCategories);
        }
    }
}
