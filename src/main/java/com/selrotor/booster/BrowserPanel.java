/*
 * Drives the safe-browsing screen. It wires the toolbar, URL field, bottom action bar, web view,
 * fullscreen container and erase cover found in rootView, and routes button taps, typed addresses,
 * back presses and web-view callbacks to the activity. Typed text flows through normalizeUrl,
 * navigateTo and loadUrl into the web view, whose listener reports URL, load, scroll, safety and
 * fullscreen changes back here. The fields loading, canGoForward, bookmarked and customView hold
 * UI state shared by the click handlers and those callbacks. setSupportActionBar, which applies
 * the web view settings, and loadBookmarkExtra, which starts browsing, are separate public steps
 * from the constructor.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridazo.test.module.safebrowsing.view.CleanCoverView;
import com.bridazo.test.module.safebrowsing.view.ProgressWebView;

public class BrowserPanel {
    public BrowserActivity activity;
    public View rootView;
    private RelativeLayout contentLayout;
    private AppCompatEditText urlInput;
    private LinearLayout bottomBar;
    private AppCompatImageView bookmarkButton;
    private AppCompatImageView refreshButton;
    private AppCompatImageView forwardButton;
    private CleanCoverView cleanCoverView;
    private ProgressWebView webView;
    private Drawable secureIcon;
    private Drawable insecureIcon;
    /**
     * Tracks whether a load is in progress as far as the refresh button knows; it picks the stop
     * or reload action and icon, and is cleared by a stop tap or by onLoadFinished.
     */
    private boolean loading;
    /**
     * Last forward-availability state applied to the forward button, so its icon and clickability
     * are swapped only when the reported state changes; starts false.
     */
    private boolean canGoForward;
    /**
     * Whether the current page is in the bookmark store; set by the background lookup in
     * onPageUrlChanged and by addBookmark, and while true a bookmark tap only shows a toast.
     */
    private boolean bookmarked;
    private Toolbar toolbar;
    /**
     * Time in milliseconds of the back press that showed the exit toast; starting at 0 makes the
     * first press always show the toast.
     */
    private long lastBackPressTime;
    /**
     * Non-null only while the web view's fullscreen view is attached to fullscreenContainer; it
     * also decides whether a further fullscreen request is refused.
     */
    private View customView;
    private FrameLayout fullscreenContainer;
    /**
     * Callback of the attached fullscreen view, told it is hidden once the view has been removed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Keeps the activity and inflated root, then looks up and wires all views at once, so rootView
     * must already contain every id used in initViews.
     */
    public BrowserPanel(View rootView, BrowserActivity activity) {
        this.activity = activity;
        this.rootView = rootView;
        initViews();
    }

    /**
     * Finds each child view, installs click, touch and editor listeners, prepares the two security
     * icons and finally registers the web view listener through bindWebView.
     */
    private void initViews() {
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.aw1);
        toolbar = (Toolbar) rootView.findViewById(R.id.b_a);
        toolbar.setTitleTextColor(activity.getResources().getColor(R.color.qm));
        toolbar.setTitle("");
        webView = (ProgressWebView) rootView.findViewById(R.id.bdm);
        bottomBar = (LinearLayout) rootView.findViewById(R.id.bdd);
        AppCompatImageView backButton = (AppCompatImageView) rootView.findViewById(R.id.bdf);
        forwardButton = (AppCompatImageView) rootView.findViewById(R.id.bdg);
        AppCompatImageView homeButton = (AppCompatImageView) rootView.findViewById(R.id.bde);
        refreshButton = (AppCompatImageView) rootView.findViewById(R.id.bdh);
        bookmarkButton = (AppCompatImageView) rootView.findViewById(R.id.bdc);
        fullscreenContainer = (FrameLayout) rootView.findViewById(R.id.bbo);

        cleanCoverView = (CleanCoverView) rootView.findViewById(R.id.avp);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same path as handleBackPress: web history first, then fullscreen exit
                // or the double-press close.
                handleBackPress();
                EventLogger.logEvent("SafeBrowsing_ActionBar_Clicked", "ActionItem", "back");
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                webView.goForward();
                EventLogger.logEvent("SafeBrowsing_ActionBar_Clicked", "ActionItem", "forward");
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page is reset first, whichever erase path follows.
                resetWebView();

                // Once the confirmation has been accepted (the flag is set in onConfirm), the
                // dialog is skipped: if an erase already ran today the browser just closes with
                // the cleared toast, otherwise the cover animation runs and today's erase time is
                // stored.
                if (SafeBrowsingUtils.isFirstShowTip()) {
                    if (SafeBrowsingUtils.isEraseToday()) {
                        activity.closeBrowser();
                        showClearedToast();
                    } else {
                        showCleanCover();
                        SafeBrowsingUtils.saveTodayEraseTime();
                    }

                } else {
                    // On the first erase the user must confirm; accepting records the flag and the
                    // erase time before starting the cover animation, while the other button only
                    // dismisses.
                    ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                    activity.showDialogSafely(confirmDialog);
                    confirmDialog.setListener(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            SafeBrowsingUtils.setFirstShowTipShown();
                            SafeBrowsingUtils.saveTodayEraseTime();
                            showCleanCover();

                        }
                    });
                }
                EventLogger.logEvent("SafeBrowsing_ActionBar_Clicked", "ActionItem", "home");
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles between stopping and reloading, with the icon swapped to
                // match; only the reload branch logs an event.
                if (loading) {
                    webView.stopPageLoading();
                    loading = false;
                    refreshButton.setImageDrawable(VectorDrawableCompat.create(AppContext2.getContext().getResources(), R.drawable.ns, null));
                } else {
                    loading = true;
                    webView.reloadPage();
                    refreshButton.setImageDrawable(VectorDrawableCompat.create(AppContext2.getContext().getResources(), R.drawable.nt, null));
                    EventLogger.logEvent("SafeBrowsing_ActionBar_Clicked", "ActionItem", "refresh");
                }
            }
        });

        bookmarkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // When the lock flag is set, a tap bookmarks the current page or, if it is already
                // bookmarked, only shows a toast. Otherwise a password dialog appears and, on
                // protect, opens the bookmark screen with request code 2, whose result code 3
                // leads to addBookmark in onActivityResult.
                if (SafeBrowsingUtils.isAppLocked()) {
                    if (bookmarked) {
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.a75), Toast.LENGTH_SHORT).show();
                    } else {
                        addBookmark();
                    }

                } else {
                    PasswordAlertDialog dialog = new PasswordAlertDialog(activity, true);
                    activity.showDialogSafely(dialog);
                    dialog.setListener(new PasswordAlertDialog.OnProtectListener() {
                        @Override
                        public void onProtect() {
                            Intent intent = new Intent(activity, BookmarkActivity.class);
                            intent.putExtra("INTENT_FORM_BOTTOM", true);
                            activity.startActivityForResult(intent, 2);
                        }
                    });

                }

                EventLogger.logEvent("SafeBrowsing_ActionBar_Clicked", "ActionItem", "bookmark");

            }
        });

        urlInput = (AppCompatEditText) rootView.findViewById(R.id.a29);
        // setCompoundDrawables draws a drawable only within bounds already set on it, so both
        // icons get a square size from the dimension resource before use; the secure icon is the
        // initial state.
        secureIcon = VectorDrawableCompat.create(AppContext2.getContext().getResources(), R.drawable.ny, null);
        int size = activity.getResources().getDimensionPixelSize(R.dimen.hx);
        secureIcon.setBounds(0, 0, size, size);
        insecureIcon = VectorDrawableCompat.create(AppContext2.getContext().getResources(), R.drawable.nx, null);
        insecureIcon.setBounds(0, 0, size, size);
        urlInput.setCompoundDrawables(secureIcon, null, null, null);
        urlInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Selecting all on finger-up lets a new address replace the old one; returning
                // false keeps the default touch handling such as focus and the soft keyboard.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    urlInput.selectAll();
                }
                return false;
            }
        });

        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                                               @Override
                                               public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                                   boolean handled = false;
                                                   // IME_NULL covers an Enter key that arrives without
                                                   // an IME action. Blank input returns false so the
                                                   // event is not consumed; otherwise the text is
                                                   // navigated to, focus dropped and the keyboard
                                                   // hidden.
                                                   if (actionId == EditorInfo.IME_ACTION_SEARCH
                                                           || actionId == EditorInfo.IME_NULL) {
                                                       String url = urlInput.getText().toString().trim();
                                                       if (!TextUtils.isEmpty(url)) {
                                                           navigateTo(url);
                                                           urlInput.clearFocus();
                                                           // Hide the soft keyboard
                                                           InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                           if (imm.isActive()) {
                                                               imm.hideSoftInputFromWindow(urlInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                                           }
                                                           handled = true;
                                                       }
                                                   }
                                                   return handled;
                                               }
                                           }
        );

        // Web view callbacks are registered last, after every view they update has been looked up.
        bindWebView();

    }

    /**
     * Installs the toolbar as the activity's action bar with an up arrow icon, then applies the
     * web view settings, which are applied only here and not in the constructor.
     */
    public void setSupportActionBar() {
        VectorDrawableCompat drawable = VectorDrawableCompat.create(AppContext2.getContext().getResources(), R.drawable.a2f, null);
        toolbar.setNavigationIcon(drawable);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView.initSettings();

    }

    /**
     * Registers the one listener through which the web view reports URL, load, scroll, safety and
     * fullscreen changes; each callback updates views and fields of this panel.
     */
    private void bindWebView() {
        webView.setWebViewStatusChangedListener(new ProgressWebView.WebViewListener() {
            @Override
            public void onPageUrlChanged(boolean barVisibility, final String url) {
                showUrl(url);
                // barVisibility drives the forward button; its icon and clickability change only
                // when it differs from canGoForward.
                if (barVisibility != canGoForward) {
                    canGoForward = barVisibility;
                    if (barVisibility) {
                        forwardButton.setImageDrawable(VectorDrawableCompat.create(AppContext2.getContext().getResources(), R.drawable.nh, null));
                        forwardButton.setClickable(true);
                    } else {
                        forwardButton.setImageDrawable(VectorDrawableCompat.create(AppContext2.getContext().getResources(), R.drawable.ni, null));
                        forwardButton.setClickable(false);
                    }
                }
                // The bookmark lookup runs on a new thread for each URL change, and its result is
                // posted to the main looper because the button icon must be changed on the UI
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        final boolean isBookmark = BookmarkStore.getInstance().isBookmarked(webView.pageTitle, url);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (isBookmark) {
                                    bookmarkButton.setImageDrawable(VectorDrawableCompat.create(AppContext2.getContext().getResources(), R.drawable.nm, null));
                                    bookmarked = true;
                                } else {
                                    bookmarkButton.setImageDrawable(VectorDrawableCompat.create(AppContext2.getContext().getResources(), R.drawable.nk, null));
                                    bookmarked = false;
                                }
                            }
                        });

                    }
                }).

                        start();

            }

            @Override
            public void onLoadFinished(boolean isLoadFinished) {
                // Only a finished load resets the refresh button to its idle icon and clears
                // loading.
                if (isLoadFinished) {
                    refreshButton.setImageDrawable(VectorDrawableCompat.create(AppContext2.getContext().getResources(), R.drawable.ns, null));
                    loading = false;
                }
            }

            @Override
            public void onScrollStateChanged(int scrollPosition) {
                // 1 slides the bottom bar in, 2 slides it out; other values are ignored.
                if (scrollPosition == 1) {
                    showBottomBar();
                } else if (scrollPosition == 2) {
                    hideBottomBar();
                }
            }

            @Override
            public void onSafeStateChanged(boolean isSafe, boolean isMalware) {
                // An unsafe page swaps in the insecure icon; if it is not flagged as malware the
                // browser is closed at once, while a malware page stays open showing the insecure
                // icon.
                if (isSafe) {
                    urlInput.setCompoundDrawables(secureIcon, null, null, null);
                } else {
                    urlInput.setCompoundDrawables(insecureIcon, null, null, null);
                    if (!isMalware) {
                        activity.closeBrowser();
                    }
                }
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // Landscape is requested before the check, so it is set even when a second
                // fullscreen view is refused.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                // A view arriving while one is shown is refused by reporting it hidden at once;
                // otherwise it goes into the fullscreen container and the page content becomes
                // invisible while keeping its layout.
                if (customView != null) {
                    callback.onCustomViewHidden();
                } else {
                    customView = view;
                    customViewCallback = callback;
                    fullscreenContainer.addView(customView);
                    fullscreenContainer.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onHideCustomView() {
                // Does nothing when no view is in fullscreen. Otherwise it undoes
                // onShowCustomView: portrait, content back, view detached and customView cleared
                // before the web view's callback is told it is hidden.
                if (customView == null)
                    return;

                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                contentLayout.setVisibility(View.VISIBLE);
                customView.setVisibility(View.GONE);
                fullscreenContainer.removeView(customView);
                customView = null;
                fullscreenContainer.setVisibility(View.GONE);
                customViewCallback.onCustomViewHidden();
            }

        });
    }

    private void hideBottomBar() {
        // The bar slides down by its own height over 200 ms and becomes INVISIBLE only when the
        // animation ends, so it stays laid out and the slide can be seen.
        if (bottomBar.isShown()) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(bottomBar, "translationY",
                    0,
                    bottomBar.getHeight());
            animator.setDuration(200);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    bottomBar.setVisibility(View.INVISIBLE);
                }


            });
            animator.start();
        }
    }

    private void showBottomBar() {
        // Mirror of hideBottomBar: the bar is made visible when the animation starts, then slides
        // from its height back to 0.
        if (!bottomBar.isShown()) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(bottomBar, "translationY",
                    bottomBar.getHeight(),
                    0);
            animator.setDuration(200);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
        }


    }

    /**
     * Stops any current load before loading the normalized address; a null or empty result leaves
     * the page stopped and loads nothing.
     */
    public void navigateTo(String url) {
        String searchUrl = normalizeUrl(url);
        webView.stopPageLoading();
        if (TextUtils.isEmpty(searchUrl)) {

        } else {
            loadUrl(searchUrl);
        }
    }

    public void loadUrl(String uri) {
        webView.loadPage(uri);
    }

    /**
     * Shows the erase cover and its animation and turns off clicks on the web view and bottom bar;
     * when the cover reports completion the browser closes, the cover hides and the cleared toast
     * follows.
     */
    public void showCleanCover() {
        cleanCoverView.setVisibility(View.VISIBLE);

        cleanCoverView.startCleanAnimation();

        webView.setClickable(false);
        bottomBar.setClickable(false);
        cleanCoverView.setCleanOverListener(new CleanCoverView.CleanOverListener() {
            @Override
            public void onCleanOver() {
                activity.closeBrowser();
                cleanCoverView.setVisibility(View.INVISIBLE);
                showClearedToast();
            }
        });

    }

    /**
     * The toast is posted 200 ms later through a Handler bound to the calling thread's looper, so
     * the caller must be on a looper thread such as the main thread.
     */
    public void showClearedToast() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.a76), Toast.LENGTH_SHORT).show();
            }
        }, 200);
    }

    /**
     * Saves the current page only when both its title and URL are non-empty, otherwise it returns
     * without feedback. The store write runs on a new thread, and the toast, filled icon and
     * bookmarked flag are applied afterwards on the main looper.
     */
    private void addBookmark() {
        final BookmarkEntry entry = new BookmarkEntry();
        if (!TextUtils.isEmpty(webView.pageTitle) && !TextUtils.isEmpty(webView.getWebsiteUrl())) {
            entry.title = webView.pageTitle;
            entry.url = webView.getWebsiteUrl();
        } else {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                BookmarkStore.getInstance().addBookmark(entry);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity.getApplicationContext(),
                                AppContext2.getContext().getResources().getString(R.string.a74),
                                Toast.LENGTH_SHORT).show();
                        bookmarkButton.setImageDrawable(VectorDrawableCompat.create(AppContext2.getContext().getResources(), R.drawable.nm, null));
                        bookmarked = true;
                    }
                });
            }
        }).start();


    }

    /**
     * Leaves the fullscreen view if it is shown; otherwise closes the browser
     * on a second back press within two seconds.
     */
    private void exitBrowser() {
        // This branch repeats the teardown of onHideCustomView and also makes the web view visible
        // again.
        if (fullscreenContainer.isShown()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            customView.setVisibility(View.GONE);
            fullscreenContainer.removeView(customView);
            customView = null;
            fullscreenContainer.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
            webView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            // Example: a first press at time T shows the exit toast and stores T; a press at
            // T+1500 closes the browser, while one at T+2500 only shows the toast again and stores
            // the new time.
            long backTime = System.currentTimeMillis();
            if (backTime - lastBackPressTime > 2 * 1000) {
                Toast.makeText(activity.getApplicationContext(), AppContext2.getContext().getString(R.string.a73), Toast.LENGTH_SHORT).show();
                lastBackPressTime = backTime;
            } else {
                activity.closeBrowser();
            }
        }
    }

    private void showUrl(String url) {
        if (!url.isEmpty()) {

            int scheme = url.indexOf(":");
            if (scheme == -1) {
                urlInput.setText(url);
            } else {
                SpannableString ss = new SpannableString(url);

                ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.q3)), 0, scheme, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                urlInput.setText(ss);
            }

        }
    }

    /**
     * method to convert user input text to a url. This will determine if
     * whatever is in the url bar is an actual url, an ip address, or a search
     * term
     */
    public String normalizeUrl(String url) {
        // Null or empty input is returned unchanged, so navigateTo then loads nothing.
        if (url == null || url.isEmpty()) {
            return url;
        }

        url = url.trim();
        if (url.startsWith("www.")) {
            // This is missing the protocol
            url = "http://" + url;
        } else if (url.startsWith("ftp.")) {
            // This is missing the protocol
            url = "ftp://" + url;
        }

        boolean isUrl = false;
        boolean hasSpace = url.contains(" ");
        boolean isAddress = url.contains(".");

        if (url.contains(".") && TextUtils.isDigitsOnly(url.replace(".", ""))
                && url.replace(".", "").length() >= 4) {
            // Check if it matches an IP address
            isUrl = true;
        }
        boolean hasSupportedProtocol = url.startsWith("ftp://")
                || url.startsWith("http://") || url.startsWith("file://")
                || url.startsWith("https://") || isUrl;
        if (isUrl && (!url.startsWith("https://") || !url.startsWith("http://")))
            url = "http://" + url;

        // Input with a space, or without any dot, is sent to the chosen search engine. The text is
        // encoded and appended to the query.
        boolean containsDomain = (!hasSpace && isAddress) || url.contains("about:");
        // Input containing about: counts as a domain even with a space, so it is never sent to a
        // search engine.
        if (!containsDomain) {
            url = Uri.encode(url);
            // 1: Google, 2: Bing, 3: Yahoo
            switch (SafeBrowsingUtils.getEngineType()) {
                case 1:
                    url = "https://www.google.com/search?client=lightning&ie=UTF-8&oe=UTF-8&q=" + url;
                    break;
                case 2:
                    url = "https://www.bing.com/search?q=" + url;
                    break;
                case 3:
                    url = "https://search.yahoo.com/search?p=" + url;
                    break;
                // Any engine type other than 2 or 3 uses the same query URL as type 1.
                default:
                    url = "https://www.google.com/search?client=lightning&ie=UTF-8&oe=UTF-8&q=" + url;
                    break;
            }
        } else if (!hasSupportedProtocol) {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * Null-checks the web view before asking it to go forward.
     */
    public void goForward() {
        if (webView != null) {
            webView.handleForward();
        }
    }

    public void resetWebView() {
        webView.resetPage();
    }

    /**
     * Starts browsing in the web view, then, if the launching intent carries
     * WEB_SEARCH_FROM_BOOKMARK, shows that address in the field and navigates to it.
     */
    public void loadBookmarkExtra() {

        webView.startBrowsing();

        String url = activity.getIntent().getStringExtra("WEB_SEARCH_FROM_BOOKMARK");
        if (url != null) {
            urlInput.setText(url);
            navigateTo(url);
        }
    }

    /**
     * Request code 2 is the bookmark screen opened from the password dialog; only result code 3
     * from it adds the current page.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode == 2 && resultCode == 3) {
            addBookmark();
        }
    }

    /**
     * Web history takes priority; only when there is none does a back press leave fullscreen or
     * run the double-press close.
     */
    public void handleBackPress() {
        if (webView.canNavigateBack()) {
            webView.navigateBack();
        } else
            exitBrowser();
    }

    /**
     * Two-button confirmation dialog: one button only dismisses, the other dismisses and then
     * notifies the listener if one is set. The listener is read at click time, so setting it after
     * the dialog is shown still works.
     */
    static class ConfirmDialog extends AlertDialog {


        private OnConfirmListener listener;

        private ConfirmDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.h_);
            findViewById(R.id.b20).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }

            });

            findViewById(R.id.b21).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onConfirm();
                    }

                }

            });
        }

        private void setListener(OnConfirmListener listener) {
            this.listener = listener;
        }



        interface OnConfirmListener {
            void onConfirm();
        }
    }

}
