/*
 * Lists the language names from a string array and lets the user pick one. The name of the active
 * language is derived from the LanguageUtils code in getCurrentLanguageName and kept in
 * currentLanguage. Each row compares its text with that name to choose its highlight color and
 * show the check icon. A tap takes the tapped row's text, maps it to a language code (and for some
 * entries a country) through LanguageUtils, and closes the screen. Display names must match the
 * array entries exactly, since both the highlight and the tap mapping compare raw strings.
 */
package com.selrotor.booster;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class LanguageSelectActivity extends BoosterBaseActivity {

    /**
     * Holds a display name, not a code. It is set before the list is built and replaced on tap.
     */
    private String currentLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed before the adapter exists, so the first getView calls already have a name to
        // compare against.
        currentLanguage = getCurrentLanguageName();
        setContentView(R.layout.dq);
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.qm));
        toolbar.setTitle(getString(R.string.ad6));
        Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ir, null);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.qm), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final ListView listView = (ListView) findViewById(R.id.b0u);
        // The adapter indexes this array directly, so its order is the list order and positions
        // run from 0 to its length minus 1.
        final String[] languages = getResources().getStringArray(R.array.g);
        listView.setAdapter(new BaseAdapter() {
            public String languageAt(int position) {
                return languages[position];
            }

            @Override
            public int getCount() {
                return languages.length;
            }

            @Override
            public Object getItem(int position) {
                return languageAt(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LanguageViewHolder viewHolder;
                // View recycling: a new row gets a holder stored as its tag, and a recycled row
                // reuses that tag, so every row handed out carries a LanguageViewHolder.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ne, parent, false);
                    viewHolder = new LanguageViewHolder();
                    viewHolder.nameText = (TextView) convertView.findViewById(R.id.b0v);
                    viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.b0w);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (LanguageViewHolder) convertView.getTag();
                }

                viewHolder.nameText.setText(languageAt(position));
                // Both the color and the check icon are set on every bind, since a recycled row
                // may still carry the highlight of another language.
                if (TextUtils.equals(viewHolder.nameText.getText(), currentLanguage)) {
                    viewHolder.nameText.setTextColor(ThemeUtils.getThemeColor());
                } else {
                    viewHolder.nameText.setTextColor(getResources().getColor(R.color.cv));
                }
                // INVISIBLE keeps the icon's space, so unchecked rows keep the same layout as the
                // checked one.
                viewHolder.checkIcon.setVisibility(TextUtils.equals(viewHolder.nameText.getText(), currentLanguage) ? View.VISIBLE : View.INVISIBLE);

                return convertView;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag set in getView is read back here, so the tapped row's displayed text
                // decides the language, not its position.
                LanguageViewHolder viewHolder = (LanguageViewHolder) view.getTag();
                currentLanguage = viewHolder.nameText.getText().toString();
                // A name with no matching case changes no setting, but the screen still closes.
                // For example, tapping 中文 calls setLanguageAndCountry with zh and CN, while 繁體中文
                // uses zh and HK.
                switch (currentLanguage) {
                    case "English":
                        LanguageUtils.setLanguage("en");
                        break;
                    case "русский":
                        LanguageUtils.setLanguage("ru");
                        break;
                    case "繁體中文":
                        LanguageUtils.setLanguageAndCountry("zh", "HK");
                        break;
                    case "日本語":
                        LanguageUtils.setLanguage("ja");
                        break;
                    case "한국어":
                        LanguageUtils.setLanguage("ko");
                        break;
                    case "Español":
                        // Español passes an empty country, unlike most entries, which set only the
                        // language.
                        LanguageUtils.setLanguageAndCountry("es", "");
                        break;
                    case "Français":
                        LanguageUtils.setLanguage("fr");
                        break;
                    case "Português":
                        LanguageUtils.setLanguage("pt");
                        break;
                    case "Italiano":
                        LanguageUtils.setLanguage("it");
                        break;
                    case "中文":
                        LanguageUtils.setLanguageAndCountry("zh", "CN");
                        break;
                    case "Deutsch":
                        LanguageUtils.setLanguage("de");
                        break;
                    case "العربية":
                        LanguageUtils.setLanguage("ar");
                        break;
                    case "Indonesia":
                        LanguageUtils.setLanguage("id");
                        break;
                    case "Türkçe":
                        LanguageUtils.setLanguage("tr");
                        break;
                    case "ไทย":
                        LanguageUtils.setLanguage("th");
                        break;
                    case "Dutch":
                        LanguageUtils.setLanguage("nl");
                        break;
                    case "Tiếng Việt":
                        LanguageUtils.setLanguage("vi");
                        break;
                    case "हिंदी":
                        LanguageUtils.setLanguage("hi");
                        break;
                }
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen without changing the language.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // Maps the current language code to its display name in the language list.
    private String getCurrentLanguageName() {
        String languageName;
        // Only the language code is switched on; the country code matters only for zh.
        switch (LanguageUtils.getLanguageCode()) {
            case "ru":
                languageName = "русский";
                break;
            case "ko":
                languageName = "한국어";
                break;
            case "vi":
                languageName = "Tiếng Việt";
                break;
            case "it":
                languageName = "Italiano";
                break;
            case "tr":
                languageName = "Türkçe";
                break;
            case "fr":
                languageName = "Français";
                break;
            case "th":
                languageName = "ไทย";
                break;
            case "es":
                languageName = "Español";
                break;
            case "de":
                languageName = "Deutsch";
                break;
            case "ja":
                languageName = "日本語";
                break;
            case "nl":
                languageName = "Dutch";
                break;
            case "zh":
                // For zh, only country CN gives 中文; any other country, including an empty or null
                // one, gives 繁體中文. So a zh locale with country TW is shown as 繁體中文.
                boolean equals = TextUtils.equals(LanguageUtils.getCountryCode(), "CN");
                languageName = "中文";
                if (!equals) {
                    languageName = "繁體中文";
                    break;
                }
                break;
            case "ar":
                languageName = "العربية";
                break;
            case "id":
            // Both id and in lead to the Indonesia entry, because Java's Locale can report
            // Indonesian under either code.
            case "in":
                languageName = "Indonesia";
                break;
            case "pt":
                languageName = "Português";
                break;
            case "hi":
                languageName = "हिंदी";
                break;
            case "en":
                languageName = "English";
                break;
            // Any code not listed falls back to English, so an unsupported locale shows English as
            // checked.
            default:
                languageName = "English";
                break;
        }
        return languageName;
    }

    /**
     * Row view holder kept as each row's tag. Its fields are filled once, when the row is
     * inflated.
     */
    class LanguageViewHolder {
        TextView nameText;
        ImageView checkIcon;

        private LanguageViewHolder() {
        }
    }
}
