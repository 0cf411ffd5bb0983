/*
 * Lets the user pick a solid colour, a gradient pair or a backdrop pattern, and reports the
 * current choice to a ColorSelectionListener as a GradientInfo. initView fills the two horizontal
 * lists from assets, after onViewClick has created their adapters. Selections reach this fragment
 * as EventBus events, delivered on the main thread between onStart and onStop. The three handlers
 * share primaryColor, secondaryColor and challengeId, so each report pairs the new value with
 * whatever the others last left there.
 */
package com.fenmevia.belribex.pins;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.pins.adapter.BackdropAdapter;
import com.fenmevia.belribex.pins.adapter.ColorAdapter;
import com.fenmevia.belribex.pins.poster.Backdrop;
import com.fenmevia.belribex.pins.poster.ColorScheme;
import com.fenmevia.belribex.pins.poster.GradientInfo;
import com.fenmevia.belribex.pins.text.NonEmptyPair;
import com.fenmevia.belribex.pins.text.NonEmptyText;
import com.fenmevia.belribex.pins.text.TextPair;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.widget.SpaceItemDecoration;
import com.belribex.chunk.AssetDecryptor;
import com.belribex.commons.util.AssetReader;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PinsColorFragment extends BaseFragment {

    RecyclerView challengeList, patternList;
    /**
     * Package-private so the owner can set it. While it is null, selections still update the
     * fields but nothing is reported.
     */
    ColorSelectionListener listener;
    private ColorAdapter colorAdapter;
    private BackdropAdapter patternAdapter;

    private String primaryColor, secondaryColor, challengeId;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dg, container, false);
        onViewClick(v);
        initView();
        return v;
    }

    @Override
    public final void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onViewClick(View v) {
        challengeList = v.findViewById(R.id.vm);
        patternList = v.findViewById(R.id.vi);
        colorAdapter = new ColorAdapter(getActivity());
        challengeList.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        challengeList.setAdapter(colorAdapter);

        patternAdapter = new BackdropAdapter(getActivity());
        patternList.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        patternList.setAdapter(patternAdapter);
        int space = getResources().getDimensionPixelSize(R.dimen.ds);
        // An index of -1 adds this decoration after any decorations already on the list.
        patternList.addItemDecoration(new SpaceItemDecoration(space, 0), -1);
    }

    @Override
    public final void initView() {
        String colorJson = AssetReader.readAssetAsString(getActivity(), "patterns/color.json");
        ColorScheme colorScheme = new GsonBuilder().create().fromJson(colorJson, ColorScheme.class);
        colorAdapter.colors = colorScheme.getPureColor();
        colorAdapter.gradientPairs = colorScheme.getGradualColor();
        // The list starts in solid-colour mode. The empty-value event handlers below switch it
        // between solid and gradient modes.
        colorAdapter.useSolidColors = true;
        colorAdapter.notifyDataSetChanged();

        byte[] bytes = AssetDecryptor.readEncryptedAsset(getActivity(), "patterns/patterns.wf");
        // A null read becomes an empty string, so the String constructor never gets null. Gson
        // returns null for empty input, which leaves items null. The bytes are decoded with the
        // platform default charset.
        String json = bytes == null ? "" : new String(bytes);
        List<Backdrop> backdrops = new GsonBuilder().create().fromJson(json, new TypeToken<List<Backdrop>>() {
        }.getType());
        patternAdapter.items = backdrops;
    }

    @Override
    public final void onLocaleChanged(Locale locale) {
        super.onLocaleChanged(locale);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NonEmptyText text) {
        // An empty text switches the list back to solid mode and clears the partner colour and the
        // challenge without reporting. A non-empty text replaces only primaryColor, so a challenge
        // id left by a TextPair is kept. For example, TextPair(k, v) followed by NonEmptyText(x)
        // reports (x, "", k).
        if (!TextUtils.isEmpty(text.text)) {
            primaryColor = text.text;
            if (listener != null) {
                listener.onSelectionChanged(new GradientInfo(primaryColor, secondaryColor, challengeId));
            }
        } else {
            colorAdapter.useSolidColors = true;
            colorAdapter.notifyDataSetChanged();
            secondaryColor = "";
            challengeId = "";
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NonEmptyPair pair) {
        // Both halves must be non-empty for a report. Otherwise the list moves to gradient mode
        // and only challengeId is cleared, leaving both colours as they were.
        if (!TextUtils.isEmpty(pair.key) && !TextUtils.isEmpty(pair.value)) {
            primaryColor = pair.key;
            secondaryColor = pair.value;
            if (listener != null) {
                listener.onSelectionChanged(new GradientInfo(primaryColor, secondaryColor, challengeId));
            }
        } else {
            colorAdapter.useSolidColors = false;
            colorAdapter.notifyDataSetChanged();
            challengeId = "";
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextPair event) {
        // key becomes the challenge id and value becomes the colour. The partner colour is
        // cleared, and the choice is reported whenever a listener is set.
        primaryColor = event.value;
        secondaryColor = "";
        challengeId = event.key;
        if (listener != null) {
            listener.onSelectionChanged(new GradientInfo(primaryColor, secondaryColor, challengeId));
        }
    }

    /**
     * Needs onCreateView to have run, since it reads patternAdapter. The list is rebound only when
     * the VIP check differs from the adapter's stored flag.
     */
    public final void refreshVipState() {
        BackdropAdapter adapter = patternAdapter;
        boolean vip = VipManager.checkVip(adapter.activity);
        if (adapter.isVip != vip) {
            adapter.isVip = vip;
            adapter.notifyDataSetChanged();
        }
    }

    interface ColorSelectionListener {
        void onSelectionChanged(GradientInfo info);
    }
}
