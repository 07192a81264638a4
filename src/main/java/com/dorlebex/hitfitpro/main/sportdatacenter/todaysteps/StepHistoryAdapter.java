/*
 * Adapts a list of StepHistoryItem entries into RecyclerView rows inflated from item_step_history.
 * Each holder looks up its label TextView and StepHistoryItemView once, and binding copies the
 * item's label, step count and filler flag into them.
 */
package com.dorlebex.hitfitpro.main.sportdatacenter.todaysteps;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;

import java.util.List;

public class StepHistoryAdapter extends RecyclerView.Adapter<StepHistoryAdapter.StepHistoryViewHolder> {

    private RecyclerView recyclerView;
    private Context context;
    private List<StepHistoryItem> items;

    public StepHistoryAdapter(Context context, List<StepHistoryItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public StepHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Keeps the first RecyclerView that asks for a holder; once the field is set, later
        // parents are ignored.
        if (viewGroup instanceof RecyclerView) {
            if (recyclerView == null) {
                recyclerView = (RecyclerView) viewGroup;
            }
        }
        Log.d("yht0919", "onCreateViewHolder\t" + i);
        // Inflating against the parent with attachToRoot false applies the row's layout params but
        // leaves attaching the row to RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_step_history, viewGroup, false);
        return new StepHistoryViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull StepHistoryViewHolder viewHolder, int i) {
        // The position comes from RecyclerView and lies within 0 to getItemCount() - 1, which is
        // the list's size at that moment.
        StepHistoryItem datum = items.get(i);
        viewHolder.textView.setText(datum.getLabel());
        viewHolder.stepView.setSteps(datum.getSteps());
        // A filler row makes the item view draw nothing; these setters only store values, which
        // appear on the view's next onDraw.
        viewHolder.stepView.setFiller(datum.isFiller());
        Log.d("yht0919", "onBindViewHolder\t" + datum.getSteps());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class StepHistoryViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView textView;
        StepHistoryItemView stepView;

        public StepHistoryViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            textView = itemView.findViewById(R.id.item_step_history_tv);
            stepView = itemView.findViewById(R.id.item_view_thy);
            Log.d("yht0919","super");
        }
    }
}
