package com.selrotor.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView adapter over a list of FlexItems. Each item builds and binds its own row. Groups
 * (GroupItem) show their sub items below them while expanded, and items that belong to a header
 * (ExpandableItem) get that header shown above them once initialize has run.
 * <p>
 * The adapter works on the very list it is given, not on a copy, so the callers may add to that
 * list and then notify the adapter themselves.
 */
public class ItemAdapter2<T extends FlexItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<T> items;
    /**
     * The first item seen for each view type builds the holders of that type.
     */
    private final SparseArray<T> typeInstances = new SparseArray<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecyclerView recyclerView;
    private ItemClickListener itemClickListener;
    private OnItemEventListener itemEventListener;
    private boolean headersShown;

    private boolean animateOnScrolling;
    private boolean animateOnReverseScrolling;
    private long animationDuration = 300L;
    private Interpolator animationInterpolator = new LinearInterpolator();
    private int lastAnimatedPosition = -1;
    private final Map<RecyclerView.ViewHolder, Animator> runningAnimators = new HashMap<>();

    private boolean swipeable;
    private ItemTouchHelper touchHelper;

    public ItemAdapter2(List<T> items) {
        this(items, null);
    }

    /**
     * @param listener registered as item click listener and/or item event listener, depending on
     *                 which of the two interfaces it implements; may be null
     */
    public ItemAdapter2(List<T> items, Object listener) {
        this.items = items != null ? items : new ArrayList<T>();
        prepareItems(this.items);
        if (listener instanceof ItemClickListener) {
            itemClickListener = (ItemClickListener) listener;
        }
        if (listener instanceof OnItemEventListener) {
            itemEventListener = (OnItemEventListener) listener;
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Shows the headers of the items that have one, also in the lists handed over later through
     * updateDataSet. (Groups marked expanded are opened in any case.)
     */
    public void initialize() {
        headersShown = true;
        prepareItems(items);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list; the adapter keeps working on the given list object.
     */
    public void updateDataSet(List<T> newItems) {
        items = newItems != null ? newItems : new ArrayList<T>();
        prepareItems(items);
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Puts the sub items of expanded groups behind their group and, once headers are shown, each
     * missing header in front of its first item. Sub items added here are prepared in turn, so
     * nested expanded groups open as well. Rows already in place are not added twice.
     */
    @SuppressWarnings("unchecked")
    private void prepareItems(List<T> list) {
        for (int i = 0; i < list.size(); i++) {
            T item = list.get(i);
            if (headersShown && item instanceof ExpandableItem) {
                ItemParent header = ((ExpandableItem) item).getHeader();
                if (header instanceof FlexItem && !list.contains(header)) {
                    list.add(i, (T) header);
                    i++;
                }
            }
            if (item instanceof GroupItem && ((GroupItem) item).isExpanded()) {
                List<T> shown = shownSubItems((GroupItem) item);
                if (!isFollowedBy(list, i, shown)) {
                    list.addAll(i + 1, shown);
                }
            }
        }
    }

    private static boolean isFollowedBy(List<?> list, int position, List<?> rows) {
        if (position + rows.size() >= list.size()) {
            return false;
        }
        for (int k = 0; k < rows.size(); k++) {
            if (list.get(position + 1 + k) != rows.get(k)) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private List<T> shownSubItems(GroupItem group) {
        List<T> shown = new ArrayList<>();
        List subItems = group.getSubItems();
        if (subItems != null) {
            for (Object subItem : subItems) {
                if (subItem instanceof FlexItem && !((FlexItem) subItem).isHidden()) {
                    shown.add((T) subItem);
                }
            }
        }
        return shown;
    }

    /**
     * Rows that follow an expanded group: its shown sub items plus, for sub groups that are
     * expanded as well, theirs.
     */
    private int countShownRows(GroupItem group) {
        int count = 0;
        for (T subItem : shownSubItems(group)) {
            count++;
            if (subItem instanceof GroupItem && ((GroupItem) subItem).isExpanded()) {
                count += countShownRows((GroupItem) subItem);
            }
        }
        return count;
    }

    /**
     * Expands the group at the position and returns how many rows were added; 0 when the item is
     * no group or is expanded already.
     */
    public int expand(int position) {
        T item = getItem(position);
        if (!(item instanceof GroupItem) || ((GroupItem) item).isExpanded()) {
            return 0;
        }
        List<T> added = shownSubItems((GroupItem) item);
        // Sub groups that were left expanded open again with their parent.
        prepareExpandedSubGroups(added);
        ((GroupItem) item).setExpanded(true);
        items.addAll(position + 1, added);
        notifyItemRangeInserted(position + 1, added.size());
        return added.size();
    }

    private void prepareExpandedSubGroups(List<T> list) {
        for (int i = 0; i < list.size(); i++) {
            T item = list.get(i);
            if (item instanceof GroupItem && ((GroupItem) item).isExpanded()) {
                list.addAll(i + 1, shownSubItems((GroupItem) item));
            }
        }
    }

    /**
     * Collapses the group at the position and returns how many rows were taken out; 0 when the
     * item is no group or is collapsed already.
     */
    public int collapse(int position) {
        T item = getItem(position);
        if (!(item instanceof GroupItem) || !((GroupItem) item).isExpanded()) {
            return 0;
        }
        GroupItem group = (GroupItem) item;
        int count = Math.min(countShownRows(group), items.size() - position - 1);
        items.subList(position + 1, position + 1 + count).clear();
        group.setExpanded(false);
        notifyItemRangeRemoved(position + 1, count);
        return count;
    }

    public boolean isExpanded(int position) {
        T item = getItem(position);
        return item instanceof GroupItem && ((GroupItem) item).isExpanded();
    }

    /**
     * Returns null for a position outside the list.
     */
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Returns -1 when the item is not shown.
     */
    public int getPosition(FlexItem item) {
        return items.indexOf(item);
    }

    /**
     * The heading rows currently in the list, in list order.
     */
    public List<ItemParent> getHeaderItems() {
        List<ItemParent> headers = new ArrayList<>();
        for (T item : items) {
            if (item instanceof ItemParent) {
                headers.add((ItemParent) item);
            }
        }
        return headers;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void addItem(int position, T item) {
        int index = Math.max(0, Math.min(position, items.size()));
        items.add(index, item);
        notifyItemInserted(index);
    }

    /**
     * Rebinds the row showing the item, if it is shown.
     */
    public void updateItem(T item, Object payload) {
        int position = getPosition(item);
        if (position >= 0) {
            notifyItemChanged(position, payload);
        }
    }

    public void updateItem(int position, T item, Object payload) {
        if (position >= 0 && position < items.size()) {
            items.set(position, item);
            notifyItemChanged(position, payload);
        }
    }

    public void removeItem(int position) {
        removeItems(Collections.singletonList(position));
    }

    /**
     * Removes the rows at the positions, given in any order. A removed sub item also leaves its
     * group, so collapsing and expanding the group later stay in step with the list.
     */
    public void removeItems(List<Integer> positions) {
        List<Integer> sorted = new ArrayList<>(positions);
        Collections.sort(sorted, Collections.<Integer>reverseOrder());
        int previous = -1;
        for (Integer position : sorted) {
            if (position == null || position == previous || position < 0 || position >= items.size()) {
                continue;
            }
            previous = position;
            removeAt(position);
        }
    }

    /**
     * Removes the item once the delay has passed, if it is still shown then. With notifyParent the
     * row of the group it belonged to is rebound as well.
     */
    public void removeItemDelayed(final T item, long delayMillis, final boolean notifyParent) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int position = getPosition(item);
                if (position < 0) {
                    return;
                }
                T parent = findParent(position);
                removeAt(position);
                if (notifyParent && parent != null) {
                    int parentPosition = getPosition(parent);
                    if (parentPosition >= 0) {
                        notifyItemChanged(parentPosition);
                    }
                }
            }
        }, delayMillis);
    }

    private void removeAt(int position) {
        T parent = findParent(position);
        T removed = items.remove(position);
        if (parent != null) {
            ((GroupItem) parent).getSubItems().remove(removed);
        }
        notifyItemRemoved(position);
    }

    /**
     * The expanded group above the position that owns the item there, or null.
     */
    private T findParent(int position) {
        T item = items.get(position);
        for (int i = position - 1; i >= 0; i--) {
            T candidate = items.get(i);
            if (candidate instanceof GroupItem && ((GroupItem) candidate).isExpanded()) {
                List subItems = ((GroupItem) candidate).getSubItems();
                if (subItems != null && subItems.contains(item)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    void performItemClick(int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    // ---- scroll animations ----

    /**
     * Rows play their entry animation (BaseViewHolder.animateIn) when they scroll into view
     * downwards.
     */
    public ItemAdapter2<T> setAnimationOnScrolling(boolean enabled) {
        animateOnScrolling = enabled;
        return this;
    }

    /**
     * Rows also animate when they come back into view while scrolling up.
     */
    public ItemAdapter2<T> setAnimationOnReverseScrolling(boolean enabled) {
        animateOnReverseScrolling = enabled;
        return this;
    }

    public ItemAdapter2<T> setAnimationDuration(long durationMillis) {
        animationDuration = durationMillis;
        return this;
    }

    public ItemAdapter2<T> setAnimationInterpolator(Interpolator interpolator) {
        animationInterpolator = interpolator;
        return this;
    }

    /**
     * True while a row's entry animation or the list's item animator (adds, removals) runs.
     */
    public boolean isAnimating() {
        if (!runningAnimators.isEmpty()) {
            return true;
        }
        return recyclerView != null && recyclerView.getItemAnimator() != null
                && recyclerView.getItemAnimator().isRunning();
    }

    private void animateRow(final RecyclerView.ViewHolder holder, int position) {
        Animator previous = runningAnimators.remove(holder);
        if (previous != null) {
            // end() rather than cancel(), so the row is left at its final alpha and offset.
            previous.end();
        }
        if (recyclerView == null || !(holder instanceof BaseViewHolder)) {
            return;
        }
        boolean forward = position > lastAnimatedPosition;
        if (forward ? !animateOnScrolling : !animateOnReverseScrolling) {
            return;
        }
        if (forward) {
            lastAnimatedPosition = position;
        }
        List<Animator> animators = new ArrayList<>();
        ((BaseViewHolder) holder).animateIn(animators, position, forward);
        if (animators.isEmpty()) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(animationDuration);
        set.setInterpolator(animationInterpolator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (runningAnimators.get(holder) == animation) {
                    runningAnimators.remove(holder);
                }
            }
        });
        runningAnimators.put(holder, set);
        set.start();
    }

    // ---- swiping ----

    /**
     * Lets the rows whose items are swipeable be swiped sideways; a finished swipe is reported to
     * the OnItemEventListener, which decides what happens to the row.
     */
    public ItemAdapter2<T> setSwipeable(boolean enabled) {
        swipeable = enabled;
        attachTouchHelper();
        return this;
    }

    private void attachTouchHelper() {
        if (!swipeable || recyclerView == null) {
            return;
        }
        if (touchHelper == null) {
            touchHelper = new ItemTouchHelper(new SwipeCallback());
        }
        touchHelper.attachToRecyclerView(recyclerView);
    }

    private class SwipeCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            T item = getItem(viewHolder.getAdapterPosition());
            boolean canSwipe = swipeable && item != null && item.isSwipeable();
            return makeMovementFlags(0, canSwipe ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            if (itemEventListener != null) {
                itemEventListener.onItemSwiped(viewHolder.getAdapterPosition(), direction);
            }
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (itemEventListener != null) {
                itemEventListener.onActionStateChanged(viewHolder, actionState);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (viewHolder instanceof BaseViewHolder) {
                BaseViewHolder holder = (BaseViewHolder) viewHolder;
                // Only the front view moves; the rear view on the side being uncovered shows.
                showRear(holder.getRearLeftView(), dX > 0);
                showRear(holder.getRearRightView(), dX < 0);
                getDefaultUIUtil().onDraw(canvas, recyclerView, holder.getFrontView(), dX, dY, actionState,
                        isCurrentlyActive);
            } else {
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (viewHolder instanceof BaseViewHolder) {
                BaseViewHolder holder = (BaseViewHolder) viewHolder;
                showRear(holder.getRearLeftView(), false);
                showRear(holder.getRearRightView(), false);
                getDefaultUIUtil().clearView(holder.getFrontView());
            } else {
                super.clearView(recyclerView, viewHolder);
            }
        }

        private void showRear(View rear, boolean visible) {
            if (rear != null) {
                rear.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        T item = items.get(position);
        int type = item.getLayoutId();
        if (typeInstances.get(type) == null) {
            typeInstances.put(type, item);
        }
        return type;
    }

    /**
     * With stable ids on, an item's id is its hash code, so items that are equal keep their id.
     */
    @Override
    public long getItemId(int position) {
        return hasStableIds() ? items.get(position).hashCode() : RecyclerView.NO_ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        T item = typeInstances.get(viewType);
        return item.createViewHolder(this, LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        items.get(position).bindViewHolder(this, holder, position, payloads);
        animateRow(holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        Animator running = runningAnimators.remove(holder);
        if (running != null) {
            running.end();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        attachTouchHelper();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (touchHelper != null) {
            touchHelper.attachToRecyclerView(null);
        }
        this.recyclerView = null;
    }

    /**
     * Told about clicks on rows; the return value is not used by the adapter.
     */
    public interface ItemClickListener {
        boolean onItemClick(int position);
    }

    /**
     * Told about rows being swiped.
     */
    public interface OnItemEventListener {

        /**
         * A row was swiped off; the listener removes it or puts it back.
         *
         * @param direction ItemTouchHelper.LEFT or RIGHT
         */
        void onItemSwiped(int position, int direction);

        /**
         * A row was picked up for swiping (ItemTouchHelper.ACTION_STATE_SWIPE) or let go
         * (ACTION_STATE_IDLE, with a null viewHolder).
         */
        void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int actionState);
    }
}
