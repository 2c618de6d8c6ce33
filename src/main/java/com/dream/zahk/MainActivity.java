/*
 * createActer registers a pay-login listener, a GuideListener and the activity itself with the
 * EpgManager singleton, then starts sign-in with the saved account or by device registration, or
 * else shows the registration tip. Sign-in and data callbacks are posted to handler, which starts
 * the guide on success, reopens the act dialog on failure and fills the channel and date lists
 * when the data arrives. Choosing a channel or a date calls loadEpg, and the programmes come back
 * through onEpgLoaded. onBaseDestroy undoes every registration and cuts the GuideListener's link
 * back to the activity.
 */
package com.dream.zahk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.data.Chal;
import com.data.ChalDate;
import com.data.EpgObj;
import com.dream.paylogin.acts.PayLoginActPage;
import com.dream.paylogin.acts.PayLoginQRCodeActPage;
import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnSimpleActListener;

import app.guide.ChalListAdapter;
import app.guide.EpgListAdapter;
import app.guide.WeekAdapter;
import app.util.ToastUtil;
import epg.EpgManager;
import listener.EpgListener;
import listener.OnAdapterItemListener;

/**
 * The launcher: the pay-login page over the programme guide (channels, programmes, dates).
 * The guide starts once the sign-in service accepts the account with a valid licence.
 */
public class MainActivity extends PayLoginActPage implements EpgListener, OnAdapterItemListener, Handler.Callback {
    /**
     * Bound to the main looper, so everything posted here touches views on the UI thread. It is
     * also handed to EpgManager, which sends it the what values read in handleMessage.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    private PayLoginActListener payLoginListener;
    private GuideListener guideListener;
    private ChalListAdapter chalAdapter;
    private EpgListAdapter epgAdapter;
    private WeekAdapter weekAdapter;
    private TextView statusView;

    /**
     * A static class holding an explicit reference that onBaseDestroy sets to null, so callbacks
     * that arrive after destroy do nothing. Each method reads act into a local once, so the null
     * check and the post use the same value.
     */
    private static class GuideListener extends OnSimpleActListener {
        private MainActivity act;

        GuideListener(MainActivity act) {
            this.act = act;
        }

        @Override
        public void onSuccess() {
            MainActivity a = act;
            if (a != null) a.handler.post(a::startGuide);
        }

        @Override
        public void onFailed() {
            MainActivity a = act;
            if (a != null) a.handler.post(a::showActDialog);
        }

        @Override
        public void onGetDataOver() {
            MainActivity a = act;
            if (a != null) a.handler.post(a::fillGuide);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        statusView = findViewById(R.id.main_status_v);
        chalAdapter = new ChalListAdapter();
        epgAdapter = new EpgListAdapter();
        // The programme adapter is given the channel adapter, so both lists are kept in step.
        epgAdapter.setChalAdapter(chalAdapter);
        weekAdapter = new WeekAdapter();
        weekAdapter.setOnAdapterItemListener(this);
        ListView chalList = findViewById(R.id.main_chal_list);
        chalList.setAdapter(chalAdapter);
        // Moves the channel selection and reloads programmes for that channel on the currently
        // selected date.
        chalList.setOnItemClickListener((parent, view, pos, id) -> {
            chalAdapter.select(pos);
            loadEpg();
        });
        ListView epgList = findViewById(R.id.main_epg_list);
        epgList.setAdapter(epgAdapter);
        // Only marks the tapped programme and redraws the list; nothing is loaded.
        epgList.setOnItemClickListener((parent, view, pos, id) -> {
            epgAdapter.setPosition(pos);
            epgAdapter.setSelectedEpg((EpgObj) epgAdapter.getItem(pos));
            epgAdapter.notifyDataSetChanged();
        });
        RecyclerView weekList = findViewById(R.id.main_week_list);
        weekList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        weekList.setAdapter(weekAdapter);
    }

    @Override
    protected void createActer() {
        EpgManager epg = EpgManager.getInstance();
        // actCls is the field onActivityResult later uses to start a new sign-in.
        actCls = epg;
        payLoginListener = new PayLoginActListener(this);
        guideListener = new GuideListener(this);
        epg.addActListener(payLoginListener);
        epg.addActListener(guideListener);
        epg.addOnEpgListener(this);
        UsrInfo usr = UsrInfo.Ins();
        // A saved REG_ID takes priority and logs in. Without one, device registration is tried
        // when UsrInfo reports support, turning on auto-register mode before registering.
        // Otherwise the user is shown the registration tips.
        if (!TextUtils.isEmpty(usr.getInfo("REG_ID"))) {
            epg.startInitTask(true, true);
        } else if (usr.isSupportAutoReg(this)) {
            usr.setAutoRegMode(true);
            epg.startInitTask(false, true);
        } else {
            showPayRegTipsDialog();
        }
        // Runs whichever sign-in branch was taken.
        scanConfig(epg);
    }

    @Override
    protected void onResultTip(Class type, String msg) {
        ToastUtil.show(this, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the QR code page triggers a new login with notification,
        // after both dialogs are closed.
        if (requestCode == PayLoginQRCodeActPage.REQUEST_CODE_QR_CODE && resultCode == RESULT_OK && actCls != null) {
            hidePayLoginSelDialog();
            hidePayRegTipsDialog();
            actCls.startInitTask(true, true);
        }
    }

    private void startGuide() {
        EpgManager.getInstance().startTranslation(getApplicationContext(), handler);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // What 65 starts the channel scan and a location request. What 5 shows msg.obj after the
        // app name in the status line, for example "AppName - text".
        if (msg.what == 65) {
            EpgManager.getInstance().startChalScan();
            EpgManager.getInstance().requestLocation(handler);
        } else if (msg.what == 5) {
            statusView.setText(getString(R.string.app_name) + " - " + msg.obj);
        }
        // Returns true for every message, including what values not handled above.
        return true;
    }

    private void fillGuide() {
        EpgManager epg = EpgManager.getInstance();
        chalAdapter.setChals(epg.getChals());
        weekAdapter.setDates(epg.getChalDates());
        weekAdapter.notifyDataSetChanged();
        // The first channel and the first date are selected, and programmes loaded, only when
        // EpgManager reports it is ready. Otherwise only the lists are filled.
        if (epg.isReady()) {
            chalAdapter.select(0);
            weekAdapter.setSelectedPosition(0);
            weekAdapter.selectPosition(0);
            loadEpg();
        }
    }

    private void selectDate(int pos) {
        // Clearing first leaves only the new date active, whether the user tapped it or moved
        // focus to it.
        weekAdapter.clearActivation();
        weekAdapter.setSelectedPosition(pos);
        weekAdapter.activatePosition(pos);
        loadEpg();
    }

    private void loadEpg() {
        Chal chal = chalAdapter.getSelectedChal();
        ChalDate date = weekAdapter.getDate(weekAdapter.getSelectedPosition());
        // A missing channel or date is passed on as null rather than skipped.
        EpgManager.getInstance().loadEpg(chal == null ? null : chal.getChannelId(), date == null ? null : date.getDate());
    }

    @Override
    public void onEpgLoaded(SparseArray<EpgObj> epgs) {
        // The adapter is updated through handler because this callback may come from another
        // thread.
        handler.post(() -> epgAdapter.setEpgs(epgs));
    }

    @Override
    public void onItemClick(View v, int pos) {
        selectDate(pos);
    }

    @Override
    public void onItemKey(View v, int pos, int keyCode, KeyEvent event) {
    }

    @Override
    public void onItemSelected(View v, int pos) {
        // Focus landing on the date that is already selected does not trigger another load.
        if (pos != weekAdapter.getSelectedPosition()) {
            selectDate(pos);
        }
    }

    @Override
    protected void onBaseDestroy() {
        EpgManager epg = EpgManager.getInstance();
        // Unregistered before clear and the act reset, so EpgManager stops calling these listeners
        // first.
        epg.delActListener(payLoginListener);
        epg.delActListener(guideListener);
        epg.delOnEpgListener(this);
        payLoginListener.clear();
        guideListener.act = null;
        // Drops posted startGuide, showActDialog and fillGuide runs that have not executed yet.
        handler.removeCallbacksAndMessages(null);
        // The init is cancelled only when the activity is really finishing, not when it is
        // recreated.
        if (isFinishing()) {
            epg.onStop(this);
        }
        super.onBaseDestroy();
    }
}
