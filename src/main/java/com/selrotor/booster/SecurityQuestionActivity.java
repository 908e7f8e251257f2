/*
 * Lets the user choose a security question from a drop-down list and type an answer, then saves
 * both through SecurityQuestionStore. onResume picks one of two modes from
 * LockSettings.hasSecurityQuestion(). In reset mode the stored pair is shown read-only with a
 * reset button that reopens editing. Otherwise the fields are editable with a save button, plus
 * skip when the screen was opened from the guide. A keyboard-status view tracks whether the soft
 * keyboard is open; that state hides the bottom panel and decides whether a question tap must
 * close the keyboard before the popup opens. Opened from the guide, the screen ignores back and
 * up, so the user leaves only by saving or skipping.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridazo.test.module.appprotect.securityquestions.SoftKeyboardStatusView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class SecurityQuestionActivity extends BoosterBaseActivity {

    private Toolbar toolbar;
    private Button saveButton;
    private Button resetButton;
    private TextView skipButton;
    private SoftKeyboardStatusView softKeyboardView;
    private ScrollView scrollView;
    private EditText answerInput;
    private TextView questionView;

    private TextView hintView;
    private LinearLayout bottomPanel;

    /**
     * Localized question texts from R.array.f. The same list feeds the popup adapter and supplies
     * the text shown on selection.
     */
    private ArrayList<String> questions = new ArrayList<>();
    private QuestionPopup dropDownPopup;
    private ImageView arrowIcon;

    /**
     * Both arrow rotations pivot on the icon's centre: open turns it 0 to 180 degrees and close
     * turns it back.
     */
    private RotateAnimation arrowOpenAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF,
            0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

    private RotateAnimation arrowCloseAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF,
            0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

    /**
     * Recomputed on every onResume from LockSettings, not from user actions on this screen.
     */
    private boolean resetMode = false;
    /**
     * Set by the keyboard listener and read when the question is tapped.
     */
    private boolean keyboardVisible = false;
    /**
     * Read from EXTRA_START_BY_GUIDE_PAGE. It controls logging, the title, skip visibility,
     * back/up handling and where save leads.
     */
    private boolean startedByGuide = false;

    /**
     * English text of the last picked question, used only as the logged "Question" value. It stays
     * "" when the user keeps the preset question or the lookup fails.
     */
    private String selectedQuestion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ie);

        toolbar = (Toolbar) findViewById(R.id.b_a);
        setSupportActionBar(toolbar);

        startedByGuide = getIntent().getBooleanExtra("EXTRA_START_BY_GUIDE_PAGE", false);
        // In the guide flow, the navigation icon and toolbar title are removed and a separate
        // title view is shown instead.
        if (startedByGuide) {
            EventTracker.logEvent("SecurityQuestion_GuidePage_Viewed");
            toolbar.setNavigationIcon(null);
            toolbar.setTitle("");
            TextView toolbarTitleTv = (TextView) findViewById(R.id.ayn);
            toolbarTitleTv.setVisibility(View.VISIBLE);
        }

        // The 500 ms rotation matches the 500 ms wait used before opening the popup when the
        // keyboard was open.
        arrowOpenAnimation.setDuration(500);
        arrowOpenAnimation.setFillAfter(true);
        arrowCloseAnimation.setDuration(500);
        arrowOpenAnimation.setFillAfter(true);

        softKeyboardView = (SoftKeyboardStatusView)findViewById(R.id.ayc);
        // The callbacks use bottomPanel and scrollView, which are assigned later in onCreate.
        // Keyboard events only arrive after onCreate returns, so both are set by then.
        softKeyboardView.setSoftKeyBoardListener(new SoftKeyboardStatusView.SoftKeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardSize) {
                keyboardVisible = true;
                bottomPanel.setVisibility(View.INVISIBLE);
                // Posted so the scroll runs after the layout has shrunk for the keyboard, bringing
                // the bottom of the form into view.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }

            @Override
            public void onKeyboardHidden(int keyboardSize) {
                keyboardVisible = false;
                bottomPanel.setVisibility(View.VISIBLE);
            }
        });

        scrollView = (ScrollView)findViewById(R.id.ay_);

        String[] _questions = getResources().getStringArray(R.array.f);
        questions.addAll(Arrays.asList(_questions));
        questionView = (TextView) findViewById(R.id.ayg);
        questionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (!keyboardVisible) {
                   arrowIcon.startAnimation(arrowOpenAnimation);
                   showQuestionPopup();
               }
               else
               {
                   // if the keyboard is visible, hide it first and show the popup once it is hidden
                   InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                   imm.hideSoftInputFromWindow(answerInput.getWindowToken(), 0);

                   // A fixed 500 ms wait rather than a wait for onKeyboardHidden, because the
                   // popup's height is measured from the display when it opens.
                   questionView.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           arrowIcon.startAnimation(arrowOpenAnimation);
                           showQuestionPopup();
                       }
                   }, 500 );

               }

            }
        });

        // read latest question and set to questionView
        String question = SecurityQuestionStore.getQuestion();
        // A stored question that is null or empty falls back to the first entry of the array.
        if(TextUtils.isEmpty(question)) {
            questionView.setText(questions.get(0));
        }
        else{
            questionView.setText(question);
        }

        arrowIcon = (ImageView) findViewById(R.id.ayl);
        hintView = (TextView) findViewById(R.id.ay7);
        bottomPanel = (LinearLayout) findViewById(R.id.ay8);

        saveButton = (Button)findViewById(R.id.ayj);
        // Save stores the displayed question and the typed answer, shows a toast and closes the
        // screen. Only the guide flow continues on to AppLockActivity.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startedByGuide) {
                    EventTracker.logEvent("SecurityQuestion_GuidePage_SaveButton_Clicked");
                }
                else {
                    EventTracker.logEvent("SecurityQuestion_MainPage_SaveButton_Clicked");
                }

                // save question and answer
                SecurityQuestionStore.saveQuestionAndAnswer((String) questionView.getText(), answerInput.getText().toString());
                // selectedQuestion is logged rather than the displayed text, so the value is
                // always English or "".
                EventTracker.logEvent("SecurityQuestion_Questions_Settled", "Question", selectedQuestion);
                Toast.makeText(getApplicationContext(), R.string.a8z, Toast.LENGTH_SHORT).show();
                if (startedByGuide) 
                {
                    Intent intent = new Intent(SecurityQuestionActivity.this, AppLockActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
            }
        });
        // Save starts disabled and greyed with R.color.o1. AnswerTextWatcher is later given this
        // button and the hint view.
        saveButton.setEnabled(false);
        saveButton.setBackgroundColor(getResources().getColor(R.color.o1));

        skipButton = (TextView) findViewById(R.id.ayk);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startedByGuide) {
                    EventTracker.logEvent("SecurityQuestion_GuidePage_SkipButton_Clicked");
                }
                Intent intent = new Intent(SecurityQuestionActivity.this, AppLockActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("INTENT_EXTRA_IS_FIRST_LAUNCH_AFTER_GUIDE", true);
                // The entrance extra is copied through to AppLockActivity, with "Error" sent when
                // there is no intent.
                if (getIntent() != null) {
                    intent.putExtra("INTENT_EXTRA_ENTRANCE", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"));
                } else {
                    intent.putExtra("INTENT_EXTRA_ENTRANCE", "Error");
                }
                startActivity(intent);
                finish();
            }
        });

        resetButton = (Button)findViewById(R.id.ayi);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // enable editing, show save button
                questionView.setEnabled(true);
                // Reset clears the answer and reopens editing, and save takes the reset button's
                // layout params so it occupies the same slot. resetMode is not changed, so the
                // next onResume shows the stored pair read-only again unless a new pair was saved.
                answerInput.setEnabled(true);
                answerInput.setText("");
                resetButton.setVisibility(View.GONE);
                ViewGroup.LayoutParams p = resetButton.getLayoutParams();
                saveButton.setLayoutParams(p);
                saveButton.setVisibility(View.VISIBLE);

                // change style
                questionView.setTextColor(getResources().getColor(R.color.o0));
                answerInput.setTextColor(getResources().getColor(R.color.o0));
                answerInput.setBackgroundResource(R.drawable.x7);
                skipButton.setVisibility(View.GONE);

            }
        });

        // Assigned last. Earlier listeners that use it run only on user action, after this point.
        answerInput = (EditText)findViewById(R.id.ayo);

        answerInput.addTextChangedListener(new AnswerTextWatcher(this, answerInput,
                hintView, saveButton, null));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Opened from the guide, the up item does nothing, yet the click is still reported
                // as handled by returning true.
                if (!startedByGuide) {
                    finish();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored in the guide flow, so it cannot skip the setup.
        if (!startedByGuide) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mode is re-read on each resume, so the screen matches the stored state whenever it
        // returns to the foreground.
        updateViewsForMode();
    }

    private void updateViewsForMode() {
        // read status of reset question mode
        resetMode = LockSettings.hasSecurityQuestion();

        if (resetMode) {
            saveButton.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.VISIBLE);
            questionView.setEnabled(false);
            questionView.setTextColor(getResources().getColor(R.color.cq));
            answerInput.setEnabled(false);
            // Fills the field with the stored answer, shown disabled and in the R.color.cq style.
            answerInput.setText(SecurityQuestionStore.getAnswer());
            answerInput.setTextColor(getResources().getColor(R.color.cq));
            answerInput.setBackgroundResource(R.drawable.x8);
            EventTracker.logEvent("AppLock_SecurityQuestion_ResetPage_Viewed");

        } else {
            saveButton.setVisibility(View.VISIBLE);
            // In the guide flow skip appears next to save. Otherwise save takes the hidden reset
            // button's layout params.
            if (startedByGuide) {
                skipButton.setVisibility(View.VISIBLE);
            }
            else {
                // give the save button the reset button's layout params
                ViewGroup.LayoutParams p = resetButton.getLayoutParams();
                saveButton.setLayoutParams(p);
                skipButton.setVisibility(View.GONE);

            }
            resetButton.setVisibility(View.GONE);
            questionView.setEnabled(true);
            questionView.setTextColor(getResources().getColor(R.color.o0));
            answerInput.setEnabled(true);
            answerInput.setTextColor(getResources().getColor(R.color.o0));
            answerInput.setBackgroundResource(R.drawable.x7);
        }
    }

    /**
     * Builds a new popup each time it is called. The field keeps the current one until an item is
     * picked.
     */
    private void showQuestionPopup() {

        // create PopupWindow instance and load layout and content to the PopupWindow
        RelativeLayout popupLayout = (RelativeLayout)(getLayoutInflater().inflate(R.layout.pi, null));
        dropDownPopup = new QuestionPopup(popupLayout);
        // The popup width matches the question view, so the list lines up under it.
        int width = questionView.getWidth();
        dropDownPopup.setWidth(width);

        int location[] = new int[2];
        questionView.getLocationInWindow(location);

        // Height runs from just below the question view to the display bottom minus R.dimen.ry.
        // For example, top y 300 + height 100 + rx 16 = 416, and bottom 1920 - 64 = 1856, which
        // gives 1440 px.
        float popupTopY = location[1] + questionView.getHeight() + getResources().getDimension(R.dimen.rx);
        float popupBottomY  =  ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight()-
                getResources().getDimension(R.dimen.ry);
        dropDownPopup.setHeight((int)(popupBottomY-popupTopY));

        // A background drawable is set so the popup can be dismissed by touches outside it.
        dropDownPopup.setFocusable(true);
        dropDownPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dropDownPopup.setOutsideTouchable(true);

        if (Build.VERSION.SDK_INT >= 21) {
            dropDownPopup.setElevation(getResources().getDimension(R.dimen.rw));
        }

        // display the PopupWindow
        dropDownPopup.showAsDropDown(questionView,0, (int)(getResources().getDimension(R.dimen.rx)));

        // initialize ListView which is the content of PopupWindow
        final ListView questionList = (ListView)popupLayout.findViewById(R.id.ayb);
        questionList.setAdapter(new QuestionAdapter(this, questions));

        // set up listener for clicking item in questionList
        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // load English version of question array from resource string-file
                Resources englishRes = getEnglishResources();
                try
                {
                    // Looks up the English string at R.string.f4 + position, so question 2 reads
                    // id f4 + 2. This relies on the English question ids being consecutive in list
                    // order. A failure, including a null resources object, is caught and leaves
                    // selectedQuestion unchanged.
                    selectedQuestion = englishRes.getString(R.string.f4 + position);
                }
                catch(Exception e)
                {
                    // swallow the exception
                }

                // The view shows the localized text, while the English one is kept only for
                // logging.
                questionView.setText(questions.get(position));
                dropDownPopup.dismiss();
                dropDownPopup = null;
            }
        });
    }

    /**
     * Every dismissal, whether from a pick or an outside touch, turns the arrow back.
     */
    class QuestionPopup extends PopupWindow {

        public QuestionPopup(View contentView) {
            super(contentView);
        }

        @Override
        public void dismiss() {
            super.dismiss();
            arrowIcon.startAnimation(arrowCloseAnimation);
        }
    }

    // Adapter for ListView questionList which contains predefined questions
    class QuestionAdapter extends BaseAdapter {

        /**
         * Holds the same list object as the activity, so the rows show the same texts the click
         * handler reads.
         */
        LayoutInflater inflater;
        Context context;
        ArrayList<String> questions;

        public QuestionAdapter(Context context, ArrayList<String> questions) {
            super();
            this.context = context;
            this.questions = questions;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return this.questions.size();
        }

        @Override
        public Object getItem(int position) {
            return this.questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered, but its text is reset every
            // time.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ph, null);
            }

            TextView questionView = (TextView) convertView.findViewById(R.id.ayd);
            questionView.setText(questions.get(position));

            return convertView;
        }
    }

    /**
     * Returns the app's resources under the en_US locale, or null when the package lookup fails.
     */
    private Resources getEnglishResources() {
        PackageManager pm = getApplicationContext().getPackageManager();
        Resources englishRes  = null;
        try {
            englishRes = pm.getResourcesForApplication(getPackageName());
            // A copy of the current configuration, so only the locale differs from the app's own
            // settings.
            Configuration conf = new Configuration(englishRes.getConfiguration());
            conf.locale = new Locale("en", "US");
            // A context of its own: updating the package's resources in place would switch the
            // whole app to English.
            englishRes = createConfigurationContext(conf).getResources();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // swallow the exception
        }

        return englishRes;
    }

}
