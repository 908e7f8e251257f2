package com.selrotor.booster;

import android.text.TextUtils;

import java.util.Locale;

/**
 * The app lock's security question and its answer, kept with the other lock settings. The answer
 * lets a user who forgot the pattern or PIN set a new one.
 */
public class SecurityQuestionStore {

    public static String getQuestion() {
        return LockSettings.getSecurityQuestion();
    }

    public static String getAnswer() {
        return LockSettings.getSecurityAnswer();
    }

    public static void saveQuestionAndAnswer(String question, String answer) {
        LockSettings.setSecurityQuestion(question, answer == null ? "" : answer.trim());
    }

    /**
     * Case and the spaces around the answer do not count: a user typing "Paris " for "paris" has
     * remembered it.
     */
    static boolean isAnswerCorrect(String answer) {
        String stored = getAnswer();
        return !TextUtils.isEmpty(stored) && answer != null
                && stored.trim().toLowerCase(Locale.getDefault()).equals(answer.trim().toLowerCase(Locale.getDefault()));
    }
}
