/*
 * Runs a ten-question multiple-choice quiz drawn from forty questions held in string resources,
 * reshuffled each time it starts. onAttach stores the context that onCreateView uses to load the
 * texts, build the question list and find the views. onActivityCreated then fills the answer list
 * with the first question and listens for taps. A tap marks the chosen row True or False through
 * shared check arrays and adds to the score. One second later the quiz either slides on to the
 * next question through dismissQuestion and nextQuestion or, after the tenth question, opens a
 * result dialog whose button reshuffles and restarts.
 */
package com.melsatra.jcp.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.melsatra.jcp.Adapters.QuestionListAdapter;
import com.melsatra.jcp.Helpers.RecyclerItemClickListener;
import com.melsatra.jcp.Models.Quiz;
import com.melsatra.jcp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class QuizFragment extends Fragment {

    /**
     * Set in onAttach. Every resource and view lookup in onCreateView goes through it, so it must
     * be set before the view is built.
     */
    private Context mContext;
    private TextView quizDescriptionTV, quizQuestionNumber, quizQuestion;
    /**
     * Label texts loaded once in onCreateView. They are reused each time the question counter and
     * the score line are built.
     */
    private String quizQuestionNumberText, quizResultText;
    private Button startButton;
    private RelativeLayout quizStartLayout, quizQuestionLayout;
    private LinearLayout quizQuestionLayoutTransit;
    private RecyclerView mRecyclerView;
    private AudioManager audioManager;
    /**
     * currentQuestion indexes quizlist and runs from 0 to 9. The two counters each grow by one per
     * answered question and are cleared by the result dialog's button.
     */
    private int currentQuestion, correctAns, wrongAns;
    /**
     * Holds all forty questions in resource order until it is shuffled. Only the first ten entries
     * after the shuffle are ever shown.
     */
    private List<Quiz> quizlist;
    /**
     * Adapter for the question on screen. setResources replaces it for each question, and the
     * click handler and nextQuestion call notifyDataSetChanged on it to redraw the marks.
     */
    private QuestionListAdapter qla;
    /**
     * Backing arrays for the per-answer mark lists. Arrays.asList writes through to its array, so
     * a mark set on any Quiz's check list lands in one of these three arrays. Every question with
     * the same number of answers shares the same array. Entries are "None", "True" or "False".
     */
    private String[] quizCheck2 = {"None", "None"};
    private String[] quizCheck3 = {"None", "None", "None"};
    private String[] quizCheck4 = {"None", "None", "None", "None"};
    /**
     * Cleared by the first tap on a question and set again by nextQuestion. Taps during the
     * one-second delay and the slide animations are therefore ignored.
     */
    private boolean touch = true;
    private InterstitialAd mInterstitialAd;
    /**
     * Carries the delayed step that runs after an answer. onDestroyView removes whatever is still
     * pending on it.
     */
    final Handler handler = new Handler();

    //Need a empty constructor
    public QuizFragment(){
    }

    /**
     * Returns a plain instance that takes no arguments. All state is built later in onCreateView
     * and onActivityCreated.
     */
    public static QuizFragment newInstance() {
        return new QuizFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_quiz, container, false);
        // Get string resources
        quizQuestionNumberText = mContext.getResources().getString(R.string.questionNumber);
        quizDescriptionTV = rootView.findViewById(R.id.quizDescription);
        quizStartLayout = rootView.findViewById(R.id.quizStartLayout);
        startButton = rootView.findViewById(R.id.quizStartButton);
        // The description resource holds HTML markup, so it goes through fromHtml before it is
        // shown.
        Spanned quizDescription = fromHtml(mContext.getResources().getString(R.string.quizDescriptionText));
        quizDescriptionTV.setText(quizDescription);
        // quizQuestionLayout is still unset when this listener is created. The listener reads the
        // field only when clicked, and by then onCreateView has assigned it.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView(quizStartLayout);
                showView(quizQuestionLayout);
            }
        });
        // Initialze data
        initializeQuizData();
        // After the shuffle, the ten questions shown are a random subset of the forty, in random
        // order.
        Collections.shuffle(quizlist);

        // Assign text view
        quizResultText = mContext.getResources().getString(R.string.quizResultText);
        quizQuestionLayout = rootView.findViewById(R.id.quizQuestionLayout);
        quizQuestionLayoutTransit = rootView.findViewById(R.id.quizQuestionLayoutTransit);
        quizQuestionNumber = rootView.findViewById(R.id.quizQuestionNumber);
        quizQuestion = rootView.findViewById(R.id.quizQuestion);
        // Lets a long question scroll inside its TextView instead of being cut off.
        quizQuestion.setMovementMethod(new ScrollingMovementMethod());
        mRecyclerView = rootView.findViewById(R.id.quizAns);

        // Set to the first question
        currentQuestion = 0;
        correctAns = 0;
        wrongAns = 0;

        // initialize AdMob
        MobileAds.initialize(mContext,
                "YOUR_ADMOB_APP_ID");

        // The interstitial is built with the context and given its unit id right after
        // MobileAds.initialize has run with the app id.
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // stackFromEnd lays the answer rows out starting from the bottom edge of the list.
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(llm);

        // Show the current question
        setResources(currentQuestion);

        // Click listener
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the first tap on a question reaches recyclerViewItemOnClick. For example,
                // two quick taps on rows 1 and 2 record only row 1, because touch stays false
                // until nextQuestion runs.
                if (touch) {
                    touch = false;
                    recyclerViewItemOnClick(position);
                }
            }
        }));

    }

    /**
     * On API 24 and later, this uses the overload that takes a flag, with legacy mode. Older
     * platforms fall back to the single-argument call, which is deprecated, hence the
     * SuppressWarnings.
     */
    @SuppressWarnings("deprecation")
    public Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Plays exit_to_left and sets the view to GONE only when the animation ends, so the view stays
     * visible while it slides out.
     */
    private void hideView(final View view) {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.exit_to_left);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(animation);
    }

    /**
     * Makes the question layout visible at once. nextQuestion then slides the transit layout in
     * from the right and reopens taps.
     */
    private void showView(View view) {
        view.setVisibility(View.VISIBLE);
        nextQuestion(quizQuestionLayoutTransit);
    }

    /**
     * The parameter shadows the field of the same name. The counter shows a one-based position out
     * of a fixed 10; for example, index 0 shows the label followed by "1/10". The question text is
     * rendered as HTML.
     */
    private void setResources(int currentQuestion) {
        quizQuestionNumber.setText(quizQuestionNumberText + " "+ (currentQuestion+1) + "/10");
        Spanned quizQuest = fromHtml(quizlist.get(currentQuestion).quizQuestion);
        quizQuestion.setText(quizQuest);
        // A new adapter is built for each question because each question has its own answer list.
        // The check list it receives is one of the three shared arrays.
        qla = new QuestionListAdapter(mContext, quizlist.get(currentQuestion).quizAnsList, quizlist.get(currentQuestion).quizCheck);
        qla.notifyDataSetChanged();
        mRecyclerView.setAdapter(qla);

    }

    // Initialze data
    private void initializeQuizData(){

        // Each of the forty questions reads three resources: the HTML question text, its answer
        // array and its correct answer. The correct-answer string must equal one answer entry
        // exactly, because recyclerViewItemOnClick scores with equals.
        String quizQuestion1 = mContext.getResources().getString(R.string.q1Question);
        List<String> quizQuestionAns1 = Arrays.asList(mContext.getResources().getStringArray(R.array.q1List));
        String quizMyAns1 = mContext.getResources().getString(R.string.q1Ans);

        String quizQuestion2 = mContext.getResources().getString(R.string.q2Question);
        List<String> quizQuestionAns2 = Arrays.asList(mContext.getResources().getStringArray(R.array.q2List));
        String quizMyAns2 = mContext.getResources().getString(R.string.q2Ans);

        String quizQuestion3 = mContext.getResources().getString(R.string.q3Question);
        List<String> quizQuestionAns3 = Arrays.asList(mContext.getResources().getStringArray(R.array.q3List));
        String quizMyAns3 = mContext.getResources().getString(R.string.q3Ans);

        String quizQuestion4 = mContext.getResources().getString(R.string.q4Question);
        List<String> quizQuestionAns4 = Arrays.asList(mContext.getResources().getStringArray(R.array.q4List));
        String quizMyAns4 = mContext.getResources().getString(R.string.q4Ans);

        String quizQuestion5 = mContext.getResources().getString(R.string.q5Question);
        List<String> quizQuestionAns5 = Arrays.asList(mContext.getResources().getStringArray(R.array.q5List));
        String quizMyAns5 = mContext.getResources().getString(R.string.q5Ans);

        String quizQuestion6 = mContext.getResources().getString(R.string.q6Question);
        List<String> quizQuestionAns6 = Arrays.asList(mContext.getResources().getStringArray(R.array.q6List));
        String quizMyAns6 = mContext.getResources().getString(R.string.q6Ans);

        String quizQuestion7 = mContext.getResources().getString(R.string.q7Question);
        List<String> quizQuestionAns7 = Arrays.asList(mContext.getResources().getStringArray(R.array.q7List));
        String quizMyAns7 = mContext.getResources().getString(R.string.q7Ans);

        String quizQuestion8 = mContext.getResources().getString(R.string.q8Question);
        List<String> quizQuestionAns8 = Arrays.asList(mContext.getResources().getStringArray(R.array.q8List));
        String quizMyAns8 = mContext.getResources().getString(R.string.q8Ans);

        String quizQuestion9 = mContext.getResources().getString(R.string.q9Question);
        List<String> quizQuestionAns9 = Arrays.asList(mContext.getResources().getStringArray(R.array.q9List));
        String quizMyAns9 = mContext.getResources().getString(R.string.q9Ans);

        String quizQuestion10 = mContext.getResources().getString(R.string.q10Question);
        List<String> quizQuestionAns10 = Arrays.asList(mContext.getResources().getStringArray(R.array.q10List));
        String quizMyAns10 = mContext.getResources().getString(R.string.q10Ans);

        String quizQuestion11 = mContext.getResources().getString(R.string.q11Question);
        List<String> quizQuestionAns11 = Arrays.asList(mContext.getResources().getStringArray(R.array.q11List));
        String quizMyAns11 = mContext.getResources().getString(R.string.q11Ans);

        String quizQuestion12 = mContext.getResources().getString(R.string.q12Question);
        List<String> quizQuestionAns12 = Arrays.asList(mContext.getResources().getStringArray(R.array.q12List));
        String quizMyAns12 = mContext.getResources().getString(R.string.q12Ans);

        String quizQuestion13 = mContext.getResources().getString(R.string.q13Question);
        List<String> quizQuestionAns13 = Arrays.asList(mContext.getResources().getStringArray(R.array.q13List));
        String quizMyAns13 = mContext.getResources().getString(R.string.q13Ans);

        String quizQuestion14 = mContext.getResources().getString(R.string.q14Question);
        List<String> quizQuestionAns14 = Arrays.asList(mContext.getResources().getStringArray(R.array.q14List));
        String quizMyAns14 = mContext.getResources().getString(R.string.q14Ans);

        String quizQuestion15 = mContext.getResources().getString(R.string.q15Question);
        List<String> quizQuestionAns15 = Arrays.asList(mContext.getResources().getStringArray(R.array.q15List));
        String quizMyAns15 = mContext.getResources().getString(R.string.q15Ans);

        String quizQuestion16 = mContext.getResources().getString(R.string.q16Question);
        List<String> quizQuestionAns16 = Arrays.asList(mContext.getResources().getStringArray(R.array.q16List));
        String quizMyAns16 = mContext.getResources().getString(R.string.q16Ans);

        String quizQuestion17 = mContext.getResources().getString(R.string.q17Question);
        List<String> quizQuestionAns17 = Arrays.asList(mContext.getResources().getStringArray(R.array.q17List));
        String quizMyAns17 = mContext.getResources().getString(R.string.q17Ans);

        String quizQuestion18 = mContext.getResources().getString(R.string.q18Question);
        List<String> quizQuestionAns18 = Arrays.asList(mContext.getResources().getStringArray(R.array.q18List));
        String quizMyAns18 = mContext.getResources().getString(R.string.q18Ans);

        String quizQuestion19 = mContext.getResources().getString(R.string.q19Question);
        List<String> quizQuestionAns19 = Arrays.asList(mContext.getResources().getStringArray(R.array.q19List));
        String quizMyAns19 = mContext.getResources().getString(R.string.q19Ans);

        String quizQuestion20 = mContext.getResources().getString(R.string.q20Question);
        List<String> quizQuestionAns20 = Arrays.asList(mContext.getResources().getStringArray(R.array.q20List));
        String quizMyAns20 = mContext.getResources().getString(R.string.q20Ans);

        String quizQuestion21 = mContext.getResources().getString(R.string.q21Question);
        List<String> quizQuestionAns21 = Arrays.asList(mContext.getResources().getStringArray(R.array.q21List));
        String quizMyAns21 = mContext.getResources().getString(R.string.q21Ans);

        String quizQuestion22 = mContext.getResources().getString(R.string.q22Question);
        List<String> quizQuestionAns22 = Arrays.asList(mContext.getResources().getStringArray(R.array.q22List));
        String quizMyAns22 = mContext.getResources().getString(R.string.q22Ans);

        String quizQuestion23 = mContext.getResources().getString(R.string.q23Question);
        List<String> quizQuestionAns23 = Arrays.asList(mContext.getResources().getStringArray(R.array.q23List));
        String quizMyAns23 = mContext.getResources().getString(R.string.q23Ans);

        String quizQuestion24 = mContext.getResources().getString(R.string.q24Question);
        List<String> quizQuestionAns24 = Arrays.asList(mContext.getResources().getStringArray(R.array.q24List));
        String quizMyAns24 = mContext.getResources().getString(R.string.q24Ans);

        String quizQuestion25 = mContext.getResources().getString(R.string.q25Question);
        List<String> quizQuestionAns25 = Arrays.asList(mContext.getResources().getStringArray(R.array.q25List));
        String quizMyAns25 = mContext.getResources().getString(R.string.q25Ans);

        String quizQuestion26 = mContext.getResources().getString(R.string.q26Question);
        List<String> quizQuestionAns26 = Arrays.asList(mContext.getResources().getStringArray(R.array.q26List));
        String quizMyAns26 = mContext.getResources().getString(R.string.q26Ans);

        String quizQuestion27 = mContext.getResources().getString(R.string.q27Question);
        List<String> quizQuestionAns27 = Arrays.asList(mContext.getResources().getStringArray(R.array.q27List));
        String quizMyAns27 = mContext.getResources().getString(R.string.q27Ans);

        String quizQuestion28 = mContext.getResources().getString(R.string.q28Question);
        List<String> quizQuestionAns28 = Arrays.asList(mContext.getResources().getStringArray(R.array.q28List));
        String quizMyAns28 = mContext.getResources().getString(R.string.q28Ans);

        String quizQuestion29 = mContext.getResources().getString(R.string.q29Question);
        List<String> quizQuestionAns29 = Arrays.asList(mContext.getResources().getStringArray(R.array.q29List));
        String quizMyAns29 = mContext.getResources().getString(R.string.q29Ans);

        String quizQuestion30 = mContext.getResources().getString(R.string.q30Question);
        List<String> quizQuestionAns30 = Arrays.asList(mContext.getResources().getStringArray(R.array.q30List));
        String quizMyAns30 = mContext.getResources().getString(R.string.q30Ans);

        String quizQuestion31 = mContext.getResources().getString(R.string.q31Question);
        List<String> quizQuestionAns31 = Arrays.asList(mContext.getResources().getStringArray(R.array.q31List));
        String quizMyAns31 = mContext.getResources().getString(R.string.q31Ans);

        String quizQuestion32 = mContext.getResources().getString(R.string.q32Question);
        List<String> quizQuestionAns32 = Arrays.asList(mContext.getResources().getStringArray(R.array.q32List));
        String quizMyAns32 = mContext.getResources().getString(R.string.q32Ans);

        String quizQuestion33 = mContext.getResources().getString(R.string.q33Question);
        List<String> quizQuestionAns33 = Arrays.asList(mContext.getResources().getStringArray(R.array.q33List));
        String quizMyAns33 = mContext.getResources().getString(R.string.q33Ans);

        String quizQuestion34 = mContext.getResources().getString(R.string.q34Question);
        List<String> quizQuestionAns34 = Arrays.asList(mContext.getResources().getStringArray(R.array.q34List));
        String quizMyAns34 = mContext.getResources().getString(R.string.q34Ans);

        String quizQuestion35 = mContext.getResources().getString(R.string.q35Question);
        List<String> quizQuestionAns35 = Arrays.asList(mContext.getResources().getStringArray(R.array.q35List));
        String quizMyAns35 = mContext.getResources().getString(R.string.q35Ans);

        String quizQuestion36 = mContext.getResources().getString(R.string.q36Question);
        List<String> quizQuestionAns36 = Arrays.asList(mContext.getResources().getStringArray(R.array.q36List));
        String quizMyAns36 = mContext.getResources().getString(R.string.q36Ans);

        String quizQuestion37 = mContext.getResources().getString(R.string.q37Question);
        List<String> quizQuestionAns37 = Arrays.asList(mContext.getResources().getStringArray(R.array.q37List));
        String quizMyAns37 = mContext.getResources().getString(R.string.q37Ans);

        String quizQuestion38 = mContext.getResources().getString(R.string.q38Question);
        List<String> quizQuestionAns38 = Arrays.asList(mContext.getResources().getStringArray(R.array.q38List));
        String quizMyAns38 = mContext.getResources().getString(R.string.q38Ans);

        String quizQuestion39 = mContext.getResources().getString(R.string.q39Question);
        List<String> quizQuestionAns39 = Arrays.asList(mContext.getResources().getStringArray(R.array.q39List));
        String quizMyAns39 = mContext.getResources().getString(R.string.q39Ans);

        String quizQuestion40 = mContext.getResources().getString(R.string.q40Question);
        List<String> quizQuestionAns40 = Arrays.asList(mContext.getResources().getStringArray(R.array.q40List));
        String quizMyAns40 = mContext.getResources().getString(R.string.q40Ans);

        // Intialize the check list
        List<String> quizListCheck2 = Arrays.asList(quizCheck2);
        // These lists are fixed-size views over the field arrays, so set works but add or remove
        // would throw. Rebuilding them on restart still points them at the same three arrays.
        List<String> quizListCheck3 = Arrays.asList(quizCheck3);
        List<String> quizListCheck4 = Arrays.asList(quizCheck4);

        // Initialize the quiz object
        quizlist = new ArrayList<>();
        // The check list given to each Quiz must have as many entries as its answer array, because
        // a tap at a given position sets that index. For example, question 2 gets the two-entry
        // list, so its answer array must hold two items for every row to be markable.
        quizlist.add(new Quiz(quizQuestion1, quizQuestionAns1, quizListCheck4, quizMyAns1));
        quizlist.add(new Quiz(quizQuestion2, quizQuestionAns2, quizListCheck2, quizMyAns2));
        quizlist.add(new Quiz(quizQuestion3, quizQuestionAns3, quizListCheck2, quizMyAns3));
        quizlist.add(new Quiz(quizQuestion4, quizQuestionAns4, quizListCheck4, quizMyAns4));
        quizlist.add(new Quiz(quizQuestion5, quizQuestionAns5, quizListCheck3, quizMyAns5));
        quizlist.add(new Quiz(quizQuestion6, quizQuestionAns6, quizListCheck3, quizMyAns6));
        quizlist.add(new Quiz(quizQuestion7, quizQuestionAns7, quizListCheck4, quizMyAns7));
        quizlist.add(new Quiz(quizQuestion8, quizQuestionAns8, quizListCheck3, quizMyAns8));
        quizlist.add(new Quiz(quizQuestion9, quizQuestionAns9, quizListCheck3, quizMyAns9));
        quizlist.add(new Quiz(quizQuestion10, quizQuestionAns10, quizListCheck2, quizMyAns10));
        quizlist.add(new Quiz(quizQuestion11, quizQuestionAns11, quizListCheck3, quizMyAns11));
        quizlist.add(new Quiz(quizQuestion12, quizQuestionAns12, quizListCheck2, quizMyAns12));
        quizlist.add(new Quiz(quizQuestion13, quizQuestionAns13, quizListCheck4, quizMyAns13));
        quizlist.add(new Quiz(quizQuestion14, quizQuestionAns14, quizListCheck4, quizMyAns14));
        quizlist.add(new Quiz(quizQuestion15, quizQuestionAns15, quizListCheck3, quizMyAns15));
        quizlist.add(new Quiz(quizQuestion16, quizQuestionAns16, quizListCheck4, quizMyAns16));
        quizlist.add(new Quiz(quizQuestion17, quizQuestionAns17, quizListCheck3, quizMyAns17));
        quizlist.add(new Quiz(quizQuestion18, quizQuestionAns18, quizListCheck4, quizMyAns18));
        quizlist.add(new Quiz(quizQuestion19, quizQuestionAns19, quizListCheck4, quizMyAns19));
        quizlist.add(new Quiz(quizQuestion20, quizQuestionAns20, quizListCheck4, quizMyAns20));
        quizlist.add(new Quiz(quizQuestion21, quizQuestionAns21, quizListCheck2, quizMyAns21));
        quizlist.add(new Quiz(quizQuestion22, quizQuestionAns22, quizListCheck2, quizMyAns22));
        quizlist.add(new Quiz(quizQuestion23, quizQuestionAns23, quizListCheck3, quizMyAns23));
        quizlist.add(new Quiz(quizQuestion24, quizQuestionAns24, quizListCheck4, quizMyAns24));
        quizlist.add(new Quiz(quizQuestion25, quizQuestionAns25, quizListCheck2, quizMyAns25));
        quizlist.add(new Quiz(quizQuestion26, quizQuestionAns26, quizListCheck4, quizMyAns26));
        quizlist.add(new Quiz(quizQuestion27, quizQuestionAns27, quizListCheck4, quizMyAns27));
        quizlist.add(new Quiz(quizQuestion28, quizQuestionAns28, quizListCheck4, quizMyAns28));
        quizlist.add(new Quiz(quizQuestion29, quizQuestionAns29, quizListCheck2, quizMyAns29));
        quizlist.add(new Quiz(quizQuestion30, quizQuestionAns30, quizListCheck3, quizMyAns30));
        quizlist.add(new Quiz(quizQuestion31, quizQuestionAns31, quizListCheck2, quizMyAns31));
        quizlist.add(new Quiz(quizQuestion32, quizQuestionAns32, quizListCheck2, quizMyAns32));
        quizlist.add(new Quiz(quizQuestion33, quizQuestionAns33, quizListCheck4, quizMyAns33));
        quizlist.add(new Quiz(quizQuestion34, quizQuestionAns34, quizListCheck4, quizMyAns34));
        quizlist.add(new Quiz(quizQuestion35, quizQuestionAns35, quizListCheck4, quizMyAns35));
        quizlist.add(new Quiz(quizQuestion36, quizQuestionAns36, quizListCheck3, quizMyAns36));
        quizlist.add(new Quiz(quizQuestion37, quizQuestionAns37, quizListCheck2, quizMyAns37));
        quizlist.add(new Quiz(quizQuestion38, quizQuestionAns38, quizListCheck4, quizMyAns38));
        quizlist.add(new Quiz(quizQuestion39, quizQuestionAns39, quizListCheck2, quizMyAns39));
        quizlist.add(new Quiz(quizQuestion40, quizQuestionAns40, quizListCheck4, quizMyAns40));

    }

    // Onclick function for Recycler View
    private void recyclerViewItemOnClick(int position) {

        // Compares the tapped row's text with the question's stored answer. On a mismatch, it
        // plays the invalid key sound, shakes the whole question layout and marks that row False.
        // On a match, it plays the standard key sound and marks the row True. Notifying the
        // adapter redraws the rows with the new mark.
        Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
        if (!quizlist.get(currentQuestion).quizAnsList.get(position).equals(quizlist.get(currentQuestion).quizAns)){
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_INVALID);
            quizQuestionLayout.startAnimation(shake);
            wrongAns++;
            quizlist.get(currentQuestion).quizCheck.set(position, "False");
            qla.notifyDataSetChanged();

        } else if (quizlist.get(currentQuestion).quizAnsList.get(position).equals(quizlist.get(currentQuestion).quizAns)){
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
            correctAns++;
            quizlist.get(currentQuestion).quizCheck.set(position, "True");
            qla.notifyDataSetChanged();
        }

        // The mark stays visible for one second. Then, for indices 0 to 8, the index moves on and
        // the question slides out. At index 9, which is the tenth question, the result dialog
        // opens instead. For example, an answer at index 8 moves to 9, and an answer at index 9
        // shows the results.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentQuestion <= 8) {
                    currentQuestion++;
                    dismissQuestion(quizQuestionLayoutTransit);
                } else {
                    quizResultDialog(mContext);
                }
            }
        }, 1000);
    }

    // Dismiss layout
    private void dismissQuestion(View view) {
        // Slides the view out. When the animation ends, it loads the question now at
        // currentQuestion and slides the view back in, so the old question stays on screen until
        // it has left.
        Animation slideToLeft = AnimationUtils.loadAnimation(mContext, R.anim.exit_to_left);

        slideToLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // View end animation
                setResources(currentQuestion);
                // setResources must run first so that nextQuestion notifies the new adapter rather
                // than the one for the question just answered.
                nextQuestion(quizQuestionLayoutTransit);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(slideToLeft);
    }

    // Next Question
    private void nextQuestion(View view) {

        // Reopens taps for the question about to slide in.
        touch = true;

        // Clears every mark in all three shared arrays back to "None". Because each check list
        // writes through to one of these arrays, the next question, which may share the array just
        // marked, starts with no marks. Entries only ever hold "None", "True" or "False", so both
        // replacements leave "None".
        for (int i = 0; i < quizCheck2.length; i++) {
            quizCheck2[i] = quizCheck2[i].replaceAll("False", "None");
            quizCheck2[i] = quizCheck2[i].replaceAll("True", "None");
        }

        for (int i = 0; i < quizCheck3.length; i++) {
            quizCheck3[i] = quizCheck3[i].replaceAll("False", "None");
            quizCheck3[i] = quizCheck3[i].replaceAll("True", "None");
        }

        for (int i = 0; i < quizCheck4.length; i++) {
            quizCheck4[i] = quizCheck4[i].replaceAll("False", "None");
            quizCheck4[i] = quizCheck4[i].replaceAll("True", "None");
        }

        // Redraws the current adapter so the cleared marks show before the view slides in.
        qla.notifyDataSetChanged();
        // The listener's callbacks are empty; only the enter animation itself is needed.
        Animation slideInLeft = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_right);

        slideInLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(slideInLeft);
    }

    private void quizResultDialog(Context context) {

        // Builds the dialog from quiz_result with the dialog theme's window animation. The
        // transparent window background lets the layout's own shape show instead of the default
        // window frame.
        final Dialog quizDialog = new Dialog(context, R.style.AboutDialogTheme);
        quizDialog.setContentView(R.layout.quiz_result);
        quizDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        quizDialog.getWindow().getAttributes().windowAnimations = R.style.AboutDialogAnimation;
        // Neither outside taps nor the back key close the dialog, so the button, which restarts the
        // quiz, is the way out of it.
        quizDialog.setCanceledOnTouchOutside(false);
        quizDialog.setCancelable(false);
        final ImageView celebrationImage = quizDialog.findViewById(R.id.celebrationImage);
        ImageView quizResultImage = quizDialog.findViewById(R.id.quiz_result_image);
        final TextView quizResultContent = quizDialog.findViewById(R.id.quiz_result_text);
        // The four band texts, one of which is appended to the score line depending on correctAns.
        String quizResultTextWorst = mContext.getResources().getString(R.string.quizResultWorst);
        String quizResultTextAverage = mContext.getResources().getString(R.string.quizResultAverage);
        String quizResultTextGood = mContext.getResources().getString(R.string.quizResultGood);
        String quizResultTextPro = mContext.getResources().getString(R.string.quizResultPro);

        Button quizButton = quizDialog.findViewById(R.id.quiz_result_button);
        // Hides the celebration image, zeroes the index and counters, closes the dialog, then
        // rebuilds and reshuffles the questions. dismissQuestion then loads the new first
        // question. The marks are cleared and taps reopened when that path reaches nextQuestion.
        quizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                celebrationImage.setVisibility(View.GONE);
                currentQuestion = 0 ;
                correctAns = 0;
                wrongAns = 0;
                quizDialog.dismiss();

                // Initialze quiz data
                initializeQuizData();
                Collections.shuffle(quizlist);
                dismissQuestion(quizQuestionLayoutTransit);
            }
        });

        // 10 correct
        if (correctAns == 10) {
            // The image is shown and brought to the front so the celebration drawable, loaded
            // through Glide, draws above the rest of the result layout.
            celebrationImage.setVisibility(View.VISIBLE);
            celebrationImage.bringToFront();

            Glide.with(mContext)
                    .load(R.drawable.celebration)
                    .into(celebrationImage);
            quizResultImage.setImageResource(R.drawable.ic_quiz_complete_star);
            // The text is the label, the score out of 10, a line break and the band text. For
            // example, a perfect run shows the label and "10/10", followed by the Pro text on the
            // next line.
            quizResultContent.setText(quizResultText + " " + correctAns + "/10" + "\n" + quizResultTextPro);
        }
        // 1 - 5 correct
        else if (correctAns > 0 && correctAns < 6) {
            // Bands are: 1 to 5 gives the teal star and Average text, 6 to 9 the yellow star and
            // Good text, 0 the red star and Worst text. correctAns stays between 0 and 10 because
            // touch allows one scored tap per question, so exactly one branch applies. For
            // example, 7 correct gives the yellow star, "7/10" and the Good text.
            quizResultImage.setImageResource(R.drawable.ic_star_teal);
            quizResultContent.setText(quizResultText + " " + correctAns + "/10" + "\n" + quizResultTextAverage);
        }
        // 6 - 9 correct
        else if (correctAns > 5 && correctAns < 10) {
            quizResultImage.setImageResource(R.drawable.ic_star_yellow);
            quizResultContent.setText(quizResultText + " " + correctAns + "/10" + "\n" + quizResultTextGood);
        }
        // 0 correct
        else if (correctAns == 0) {
            quizResultImage.setImageResource(R.drawable.ic_star_red);
            quizResultContent.setText(quizResultText + " " + correctAns + "/10" + "\n" + quizResultTextWorst);
        }

        // Shown only after the image and text are set, so the dialog opens with its final content.
        quizDialog.show();
    }

    @Override
    public void onDestroyView() {
        // An answer's pending step does not run on a closed quiz.
        handler.removeCallbacksAndMessages(null);
        // Pending callbacks are cleared before the view is torn down by the superclass.
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because onCreateView reads it, and the fragment lifecycle calls onAttach
        // before onCreateView.
        mContext = context;
    }
}
