/*
 * Keeps its own copy of done-page cards and lets each card choose its view type, create its holder
 * and bind it. View types map lazily to the first card seen with that type, which then creates
 * every holder of that type. DonePageActivity3 prunes with removeInvalidCards on resume and
 * empties with clearCards on destroy; removeCard and refreshCard find a card by indexOf.
 */
package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DonePageAdapter extends RecyclerView.Adapter{
    private Context context;
    /**
     * Filled in getItemViewType; RecyclerView asks for a position's view type before creating a
     * holder for it, so createCardViewHolder finds the card registered.
     */
    private SparseArray<DonePageCard<? extends RecyclerView.ViewHolder>> itemTypes = new SparseArray<>();
    private List<DonePageCard<? extends RecyclerView.ViewHolder>> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position){
       bindCard((BaseCardViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return createCardViewHolder(parent ,viewType);
    }

    public DonePageAdapter(Context context, List<DonePageCard<BaseCardViewHolder>> items){
        this.context = context;
        // Copying the references means later removals here do not change the caller's list.
        this.items.addAll(items);
    }

    public BaseCardViewHolder createCardViewHolder(ViewGroup parent, int viewType){
        DonePageCard<? extends RecyclerView.ViewHolder> item = itemTypes.get(viewType);
        // A view type with no registered card, such as 0 for a null entry when no card uses 0,
        // gets a blank EmptyCardViewHolder.
        return item == null ? new EmptyCardViewHolder() : item.createItemViewHolder(context, this, parent);
    }

    public void bindCard(BaseCardViewHolder holder, int position) {
        // The holder's own bindContent runs before the card binds it; null entries are left
        // unbound.
        DonePageCard<BaseCardViewHolder> item = (DonePageCard<BaseCardViewHolder>) items.get(position);
        if (item != null) {
            holder.bindContent();
            item.bindItemViewHolder(context, this, holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        DonePageCard<? extends RecyclerView.ViewHolder> item = items.get(position);

        if (item == null){
            return  0;
        }


        if (itemTypes.indexOfKey(item.getViewType()) < 0) {
            itemTypes.put(item.getViewType(), item);
        }
        return item.getViewType();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void removeInvalidCards() {
        // Worked case: with [A, B, C] where B and C are invalid, i = 1 removes B, then C shifts to
        // index 1 and is checked again after i-- and i++.
        for (int i = 0;i < items.size();i++) {
            DonePageCard<? extends RecyclerView.ViewHolder> item = items.get(i);
            if (!item.isValid()) {
                items.remove(i);
                notifyItemRemoved(i);
                Logger3.log("DONE_PAGE_LIST_ADAPTER", "checkeToRemoveInvalidCard(), itemName = " + item.getName());
                // the next card has moved into this index
                i--;
            }
        }
    }

    public void removeCard(final DonePageCard<? extends RecyclerView.ViewHolder> card){
        // remove item from items
        int position = items.indexOf(card);
        // indexOf returns -1 for an absent card, so nothing is removed but release still runs.
        if (position >=0 && position < items.size()){
            items.remove(position);
            notifyItemRemoved(position);
        }

        // release extra resources
        card.release();
    }

    public void refreshCard(final DonePageCard<? extends RecyclerView.ViewHolder> card){
        int position = items.indexOf(card);
        if (position >= 0 && position < items.size()){
            notifyItemChanged(position);
        }
    }

    public void clearCards() {
        for (DonePageCard<? extends RecyclerView.ViewHolder> card : items) {
            card.release();
        }
        items.clear();
        notifyDataSetChanged();
    }

    class EmptyCardViewHolder extends BaseCardViewHolder{

        EmptyCardViewHolder() {
            super(new View(context));
        }

        @Override
        public void bindContent(){};
    }
}
