/*
 * Public data holder for one quiz question: its answer options, a list of check strings and the
 * answer text, all stored as passed.
 */
package com.melsatra.jcp.Models;

import java.util.List;

public class Quiz {

    public String quizQuestion;
    public List<String> quizAnsList;
    public List<String> quizCheck;
    public String quizAns;

    public Quiz(String quizQuestion, List<String> quizAnsList, List<String> quizCheck, String quizAns){
        this.quizQuestion = quizQuestion;
        this.quizAnsList = quizAnsList;
        this.quizCheck = quizCheck;
        this.quizAns = quizAns;

    }
}
