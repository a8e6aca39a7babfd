/*
 * Shows checklist requirements as rows of text, each with a switch telling whether it is met. The
 * two lists are parallel and matched by index. The switches only display state and cannot be
 * toggled by the user.
 */
package com.melsatra.jcp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.suke.widget.SwitchButton;
import com.melsatra.jcp.R;

import java.util.List;

public class ChecklistAdapter extends RecyclerView.Adapter<ChecklistAdapter.MyViewHolder> {

    private List<String> checkList;
    /**
     * Must hold at least as many entries as checkList, because the row count comes from checkList
     * and each row reads the same index from both lists.
     */
    private List<Boolean> checkListBox;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView checklistRequirement;
        public SwitchButton checklistBox;

        public MyViewHolder(View view) {
            super(view);

            checklistRequirement = view.findViewById(R.id.checklistRequirementDetail);
            checklistBox = view.findViewById(R.id.checklistCheckbox);
            // Holders are not recyclable, so each row keeps its own view instead of being rebound
            // for another position.
            setIsRecyclable(false);
        }
    }

    public ChecklistAdapter(Context context, List<String> checkList, List<Boolean> checkListBox) {
        this.context = context;
        this.checkList = checkList;
        this.checkListBox = checkListBox;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View cell = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.check_cell, parent, false);
        return new MyViewHolder(cell);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        String cell = checkList.get(position);
        Boolean boxCell = checkListBox.get(position);

        holder.checklistRequirement.setText(cell);
        // The Boolean is unboxed here, so every entry must be non-null.
        holder.checklistBox.setChecked(boxCell);
        // Without this the user could flip the switch. The checked state changes only through the
        // list.
        holder.checklistBox.setClickable(false);


    }

    @Override
    public int getItemCount() {
        return checkList.size();
    }

}
