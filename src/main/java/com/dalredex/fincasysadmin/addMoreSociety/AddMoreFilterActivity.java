/*
 * Walks the admin through three chained lookups on the main API: countries, then the states of the
 * chosen country, then the cities of the chosen state, each shown as a list dialog. It then lists
 * the chosen city's societies. ids and fields are parallel arrays indexed by level 0 to 2, with
 * LEVELS and TAGS giving each level's label and request tag, and a choice at one level clears
 * every level below it. Picking a society writes it into the store from preferences() and starts
 * the screen from loginActivity(), both overridable by subclasses.
 */
package com.dalredex.fincasysadmin.addMoreSociety;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalredex.fincasysadmin.OnSingleClickListener;
import com.dalredex.fincasysadmin.PreferenceManager;
import com.dalredex.fincasysadmin.R;
import com.dalredex.fincasysadmin.Tools;
import com.dalredex.fincasysadmin.VariableBag;
import com.dalredex.fincasysadmin.network.LocationResponce;
import com.dalredex.fincasysadmin.network.RestCall;
import com.dalredex.fincasysadmin.network.RestClient;
import com.dalredex.fincasysadmin.selectsociety.SocietyResponce;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Choosing the society to log into: country, state and city, then one of that city's societies.
 * Stores the choice in the added society's preferences and opens its login; FilterActivity does
 * the same for the first login.
 */
public class AddMoreFilterActivity extends AppCompatActivity {
    /**
     * Indexed by level: 0 country, 1 state, 2 city; TAGS holds the request tag for the same level.
     */
    private static final String[] LEVELS = {"country", "state", "city"};
    private static final String[] TAGS = {"getCountries", "getStates", "getCities"};

    @BindView(R.id.tv_country)
    TextView tv_country;
    @BindView(R.id.tv_state)
    TextView tv_state;
    @BindView(R.id.tv_city)
    TextView tv_city;
    @BindView(R.id.ps_bar)
    ProgressBar ps_bar;
    @BindView(R.id.card_location)
    LinearLayout card_location;
    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.cir_imag_logo)
    ImageView cir_imag_logo;
    @BindView(R.id.lin_country)
    LinearLayout lin_country;
    @BindView(R.id.lin_state)
    LinearLayout lin_state;
    @BindView(R.id.lin_city)
    LinearLayout lin_city;

    /**
     * The chosen country, state and city ids; null until chosen.
     */
    final String[] ids = new String[3];
    /**
     * Same order as ids, so fields[level] shows the name of the place whose id is ids[level].
     */
    TextView[] fields;
    RestCall restCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        ButterKnife.bind(this);
        // Uses the main address with the API key from the default preferences, not from the added
        // society's store.
        restCall = RestClient.createService(RestCall.class, VariableBag.MAIN_URL, new PreferenceManager(this).getApiKey());
        fields = new TextView[]{tv_country, tv_state, tv_city};
        LinearLayout[] rows = {lin_country, lin_state, lin_city};
        for (int i = 0; i < rows.length; i++) {
            // Copied into a final local because the anonymous listener captures it, and the loop
            // variable i changes each pass.
            final int level = i;
            rows[i].setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    chooseLocation(level);
                }
            });
        }
        iv_back.setOnClickListener(v -> finish());
    }

    /**
     * Lists the countries, or the states or cities of the place chosen one level up.
     */
    private void chooseLocation(int level) {
        // Level 0 needs nothing; a state or city needs its parent level chosen first, and chosen()
        // shows the toast when it is not.
        if (level > 0 && !chosen(level - 1)) {
            return;
        }
        // Countries are requested with an empty parent id; for example, level 1 sends tag
        // getStates with the chosen country's id.
        load(restCall.getLocations(TAGS[level], level == 0 ? "" : ids[level - 1]), responce -> {
            List<LocationResponce.Location> locations = responce.getLocations();
            List<String> names = new ArrayList<>();
            for (LocationResponce.Location location : locations) {
                names.add(location.getName());
            }
            pick("Select " + LEVELS[level], names, (dialog, which) -> {
                // which is a position in names, which was built in the same order as locations, so
                // both index the same place.
                ids[level] = locations.get(which).getId();
                fields[level].setText(locations.get(which).getName());
                // For example, a new country at level 0 resets state and city, so an old state
                // cannot stay paired with a different country.
                for (int below = level + 1; below < ids.length; below++) {
                    ids[below] = null;
                    fields[below].setText("");
                }
            });
        });
    }

    @OnClick(R.id.btn_next)
    void click() {
        // Checking the city is enough: it can only be picked after its state and country, and any
        // change above clears it.
        if (!chosen(2)) {
            return;
        }
        load(restCall.getSocieties("getSocieties", ids[2]), responce -> {
            List<SocietyResponce.Society> societies = responce.getSociety();
            List<String> names = new ArrayList<>();
            for (SocietyResponce.Society society : societies) {
                names.add(society.getSociety_name());
            }
            pick("Select society", names, (dialog, which) -> openLogin(societies.get(which)));
        });
    }

    /**
     * Whether the country, state or city of the level is chosen; says so when it is not.
     */
    private boolean chosen(int level) {
        // Tools.toast with 1 shows a long toast.
        if (ids[level] == null) {
            Tools.toast(this, "Select the " + LEVELS[level] + " first", 1);
        }
        return ids[level] != null;
    }

    private void openLogin(SocietyResponce.Society society) {
        PreferenceManager preferenceManager = preferences();
        preferenceManager.setObject(VariableBag.SELECTED_SOCIETY, society);
        preferenceManager.setBaseUrl(society.getBase_url());
        preferenceManager.setApiKey(society.getApi_key());
        // The login screen shows the server's back banner from these preferences.
        preferenceManager.setBackBanner(new PreferenceManager(this).getBackBanner());
        // Kept in a static field, so the login screen can read the name without an intent extra.
        VariableBag.SOCIETY_NAME = society.getSociety_name();
        Intent login = new Intent(this, loginActivity());
        // All three ids are set here, because click only gets this far when the city is chosen,
        // and that needs the two levels above.
        login.putExtra("countryId", ids[0]);
        login.putExtra("stateId", ids[1]);
        login.putExtra("cityId", ids[2]);
        startActivity(login);
    }

    /**
     * Where the chosen society is stored.
     */
    protected PreferenceManager preferences() {
        // Each call makes a new manager on the separate add-more file, so these values stay apart
        // from the current society's default store.
        return new AddMoreSocietyPreferenceManager(this);
    }

    protected Class<?> loginActivity() {
        return AddMoreLoginAdminActivity.class;
    }

    private void pick(String title, List<String> names, DialogInterface.OnClickListener onPick) {
        // The index passed to onPick is the position in names, which the callers map back to their
        // own lists.
        new AlertDialog.Builder(this).setTitle(title).setItems(names.toArray(new String[0]), onPick).show();
    }

    /**
     * Shows the progress bar, runs the request on the io scheduler, and delivers results on the
     * main thread so the callbacks can touch views.
     */
    private <T> void load(Observable<T> call, Action1<T> onLoaded) {
        ps_bar.setVisibility(View.VISIBLE);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    // Nothing to do here, because onNext already handled the single response.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both error and success hide the progress bar; a null message shows as
                        // the text "null" because of the string concatenation.
                        ps_bar.setVisibility(View.GONE);
                        Tools.toast(AddMoreFilterActivity.this, e.getMessage() + "", 1);
                    }

                    @Override
                    public void onNext(T responce) {
                        ps_bar.setVisibility(View.GONE);
                        onLoaded.call(responce);
                    }
                });
    }
}
