package com.selrotor.booster;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Recovers a forgotten pattern or PIN: the saved security question is asked, and the right answer
 * leads to setting a new password.
 */
public class ForgetPasswordActivity extends BoosterBaseActivity {

    private static final int REQUEST_RESET = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);
        setSupportActionBar((Toolbar) findViewById(R.id.b_a));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.forget_password_title);
        }
        TextView questionView = (TextView) findViewById(R.id.forget_question);
        final EditText answerInput = (EditText) findViewById(R.id.forget_answer);
        TextView hintView = (TextView) findViewById(R.id.forget_hint);
        Button confirmButton = (Button) findViewById(R.id.forget_confirm);
        confirmButton.setEnabled(false);

        if (!LockSettings.hasSecurityQuestion()) {
            questionView.setText(R.string.forget_password_no_question);
            answerInput.setEnabled(false);
            return;
        }
        questionView.setText(SecurityQuestionStore.getQuestion());
        answerInput.addTextChangedListener(new AnswerTextWatcher(this, answerInput, hintView, confirmButton,
                SecurityQuestionStore.getAnswer()));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SecurityQuestionStore.isAnswerCorrect(answerInput.getText().toString())) {
                    startActivityForResult(new Intent(ForgetPasswordActivity.this, ResetPasswordActivity.class), REQUEST_RESET);
                }
            }
        });

        if (getIntent().getBooleanExtra("INTENT_EXTRA_POP_FORGET_PASSWORD_HINT_DIALOG", false)) {
            showDialogSafely(new AlertDialog.Builder(this).setTitle(R.string.qg).setMessage(R.string.qe)
                    .setPositiveButton(R.string.a0h, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESET && resultCode == RESULT_OK) {
            Toast.makeText(getApplicationContext(), R.string.cf, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
