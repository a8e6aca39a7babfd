/*
 * Shows a list of quiz answer options, each labelled A to D by its position. Each option gets a
 * correct or wrong style from a matching check list. Every row's height is a quarter of the
 * RecyclerView's height, so four options fill the view. Holders are never recycled, so each row is
 * styled exactly once.
 */
package com.melsatra.jcp.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.jcp.R;

import java.util.List;

public class QuestionListAdapter extends RecyclerView.Adapter<QuestionListAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView question, questionDesc;

        public MyViewHolder(View view) {
            super(view);

            question = view.findViewById(R.id.question_list);
            questionDesc = view.findViewById(R.id.question_list_desc);
            // Without recycling, a row whose check value is neither "True" nor "False" can't
            // inherit colours or text from another row, because binding never resets them.
            setIsRecyclable(false);
        }
    }

    private Context context;
    private List<String> questionList;
    /**
     * Read by the same index as questionList, so it must have at least as many entries or binding
     * throws.
     */
    private List<String> questionCheckList;

    public QuestionListAdapter(Context context, List<String> questionList, List<String> questionCheckList) {
        this.context = context;
        this.questionList = questionList;
        this.questionCheckList = questionCheckList;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        String question = questionList.get(position);
        holder.question.setText(question);

        // Positions 4 and above keep an empty letter, so the description is formatted with ""
        // after the log.
        String letter = "";
        switch (position){
            case 0:
                letter = "A";
                break;
            case 1:
                letter = "B";
                break;
            case 2:
                letter = "C";
                break;
            case 3:
                letter = "D";
                break;
            default:
                Log.e("QuestionListAdapter", "Invalid position");
                break;
        }

        // Exact, case-sensitive strings. Any other value, such as an unanswered "", leaves the
        // row's background and description as the layout sets them.
        if(questionCheckList.get(position).equals("True")){
            //Val set and correct answer
            holder.question.setBackground(ContextCompat.getDrawable(context, R.drawable.quiz_correct_ans));
            String desc = context.getString(R.string.quizCorrect, letter);
            holder.questionDesc.setText(desc);
            holder.questionDesc.setTextColor(ContextCompat.getColor(context, R.color.green));
        } else if(questionCheckList.get(position).equals("False")) {
            holder.question.setBackground(ContextCompat.getDrawable(context, R.drawable.quiz_wrong_ans));
            String desc = context.getString(R.string.quizWrong, letter);
            holder.questionDesc.setText(desc);
            holder.questionDesc.setTextColor(ContextCompat.getColor(context, R.color.red));
        }
    }

    @Override
    public int getItemCount() {
        return questionList.size();
    }

    @Override
    public QuestionListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.question_list_cell, parent, false);

        // Read when the holder is created. If the RecyclerView has not been laid out yet, this is
        // 0 and every row is 0 px tall; an 800 px parent gives 200 px rows.
        int parentHeight = parent.getHeight();

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, parentHeight/4);
        itemView.setLayoutParams(lp);

        return new MyViewHolder(itemView);
    }
}
