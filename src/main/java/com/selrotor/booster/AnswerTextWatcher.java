package com.selrotor.booster;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Keeps the confirm button of a security answer field in step with the typed answer. Without an
 * expected answer any answer of 1 to 30 characters is accepted (setting the question); with one
 * the button only turns on once the answer matches it (recovering a forgotten password). The hint
 * view shows what is missing.
 */
public class AnswerTextWatcher implements TextWatcher {

    private static final int MAX_ANSWER_LENGTH = 30;

    private final Context context;
    private final EditText answerInput;
    private final TextView hintView;
    private final Button confirmButton;
    private final String expectedAnswer;

    public AnswerTextWatcher(Context context, EditText answerInput, TextView hintView, Button confirmButton, String expectedAnswer) {
        this.context = context;
        this.answerInput = answerInput;
        this.hintView = hintView;
        this.confirmButton = confirmButton;
        this.expectedAnswer = expectedAnswer;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String answer = s.toString().trim();
        String hint = null;
        boolean valid;
        if (expectedAnswer == null) {
            valid = answer.length() > 0 && answer.length() <= MAX_ANSWER_LENGTH;
            if (answer.length() > MAX_ANSWER_LENGTH) {
                hint = context.getString(R.string.security_answer_too_long, MAX_ANSWER_LENGTH);
            }
        } else {
            valid = SecurityQuestionStore.isAnswerCorrect(answer);
            if (!valid && answer.length() > 0) {
                hint = context.getString(R.string.security_answer_wrong);
            }
        }
        confirmButton.setEnabled(valid);
        confirmButton.setBackgroundColor(context.getResources().getColor(valid ? R.color.cp : R.color.o1));
        if (hintView != null) {
            hintView.setText(hint);
            hintView.setVisibility(TextUtils.isEmpty(hint) ? View.INVISIBLE : View.VISIBLE);
        }
        answerInput.setSelected(valid);
    }
}
