/*
 * Shows the current zone's routes in a drag-sortable list. onCreate stores the host MainActivity,
 * and onCreateView builds a RouteAdapter over the zone's own routes list. Drops, removals, row
 * taps and edit buttons all act through that adapter and activity, and onDestroyView undoes the
 * changes this view made to the nav dialog.
 */
package com.quariren.android.weather4d;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

public final class RouteSelectorFragment extends Fragment {
    MainActivity mainActivity;
    RouteAdapter routeAdapter;
    DragSortListView routeList;
    private DragSortListView.DropListener dropListener = new RouteDropListener(this);
    private DragSortListView.RemoveListener removeListener = new RouteRemoveListener(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cast to MainActivity; the adapter, the settings and the current zone are all
        // reached through this field.
        this.mainActivity = (MainActivity) getActivity();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route_selector, container, false);
        view.findViewById(R.id.route_selector_header).setOnClickListener(new RouteHeaderClickListener(this));

        this.routeList = (DragSortListView) view.findViewById(R.id.route_list);
        this.routeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // ArrayAdapter keeps the list it is given rather than a copy, so the adapter's remove and
        // insert edit the zone data that Zones.save writes.
        this.routeAdapter = new RouteAdapter(this.mainActivity, this.mainActivity.getCurrentZone().routes);
        this.routeList.setAdapter(this.routeAdapter);
        this.routeList.setDropListener(this.dropListener);
        this.routeList.setRemoveListener(this.removeListener);
        DragSortController controller = new DragSortController(this.routeList);
        controller.setDragHandleId(R.id.route_item_container);
        controller.setRemoveEnabled(true);
        controller.setSortEnabled(true);
        controller.setDragInitModeOnDown();
        // The controller serves as both float-view manager and touch listener, because it has to
        // see the list's touches in order to start drags.
        this.routeList.setFloatViewManager(controller);
        this.routeList.setOnTouchListener(controller);
        this.routeList.setDragEnabled(true);

        if (this.mainActivity.navDialog != null) {
            this.mainActivity.navDialog.getDialog().setCanceledOnTouchOutside(false);
            this.mainActivity.navDialog.getDialog().setOnKeyListener(new BackKeyListener(this));
        }

        routeList.setOnItemClickListener(new RouteItemClickListener(this));
        AppUtils.setListViewHeightToContent(this.routeList);

        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (this.mainActivity.navDialog != null) {
            this.mainActivity.navDialog.getDialog().setCanceledOnTouchOutside(true);
            this.mainActivity.navDialog.getDialog().setOnKeyListener(null);
        }
    }

    final class RouteAdapter extends ArrayAdapter<Route> {
        /**
         * Exposes the enclosing fragment, which lets RouteEditClickListener reach mainActivity
         * through the adapter.
         */
        final RouteSelectorFragment fragment = RouteSelectorFragment.this;
        Context context;

        public RouteAdapter(Context context, List<Route> routes) {
            super(context, R.layout.route_item, routes);
            this.context = context;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.route_item, parent, false);
            }

            // A new listener is set on every bind, recycled rows included, so the edit button
            // always carries the row's current position.
            convertView.findViewById(R.id.route_edit).setOnClickListener(new RouteEditClickListener(this, position));

            Route route = getItem(position);
            ((TextView) convertView.findViewById(R.id.route_name)).setText(route.name);
            return convertView;
        }

        @Override
        public final boolean hasStableIds() {
            return true;
        }
    }
}
