// Stand-in for the support library's RecyclerView, which Maven Central doesn't serve:
// the adapter and view holder types that a list screen hands its rows through.
package android.support.v7.widget;

import android.view.View;
import android.view.ViewGroup;

public class RecyclerView {
    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();
    }

    public abstract static class ViewHolder {
        public final View itemView;

        /**
         * A null itemView is kept. RecyclerView throws.
         */
        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
