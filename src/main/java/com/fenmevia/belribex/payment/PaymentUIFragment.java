/*
 * Runs a payment screen that sells either a list of subscription plans or one bundled product
 * passed in the host activity's intent, paid through one of three selectable pay channels. The
 * host activity is taken as a PaymentFragment.PurchaseCallback in onAttach and is released in
 * onDetach. The optional intro dialog's buy button asks the host to load products, and the host
 * answers through the PaymentView methods showProducts, onError and onPayResult. The subscribe
 * button reads the shared fields payType, selectedPlan and payBundle and passes them back to the
 * host. A payment result is broadcast locally and dispatched as an event; a result of 0 also
 * finishes the activity.
 */
package com.fenmevia.belribex.payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.growingio.android.sdk.b.g;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.LoginActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.edit.cache.EventDispatcher;
import com.fenmevia.belribex.edit.entity.MultiPayProduct;
import com.fenmevia.belribex.entity.LoginInfo;
import com.fenmevia.belribex.entity.VipPayInfo;
import com.fenmevia.belribex.entity.VipProduct;
import com.fenmevia.belribex.util.RoundTransform;
import com.fenmevia.belribex.util.UserSession;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.widget.CheckedStateTracker;
import com.umeng.analytics.MobclickAgent;
import com.belribex.commons.util.DrawableBuilder;

import java.util.HashMap;
import java.util.List;

public class PaymentUIFragment extends BaseFragment implements View.OnClickListener, Animation.AnimationListener,
    CompoundButton.OnCheckedChangeListener, PaymentFragment.PaymentView {
  /**
   * Panel hidden together with rightPanel by the hide animations and shown again by showPanels;
   * onAnimationEnd sets the final visibility of both.
   */
  View leftPanel;
  View rightPanel;
  private LinearLayout planContainer;
  private TextView titleView;
  /**
   * Assigned only when the intro dialog is inflated (and again in onBuyButtonReady), so it stays
   * null without the intro; every use checks it for null.
   */
  Button vipButton;
  private Button subscribeButton;

  Animation hideRightAnim;
  Animation hideLeftAnim;
  private Animation showLeftAnim;
  private Animation showRightAnim;

  /**
   * Tracks which of the three radio buttons inside rightPanel is checked; onOrderClicked reads its
   * checkedId and checkedTag to require a pay channel.
   */
  private CheckedStateTracker checkGroup;
  /**
   * Pay channel code 1, 2 or 3, always set together with the matching radio; initViews'
   * performClick makes it 2 before the user touches anything.
   */
  private int payType;

  private String fromActivity;
  private PaymentFragment.PurchaseCallback presenter;
  /**
   * Set by populatePlans or by tapping a plan view; while it is null, onOrderClicked returns
   * without ordering.
   */
  private VipProduct selectedPlan;

  private String pagerFrom;

  /**
   * Present only when the intent carries a bundle; it then switches the layout to the single
   * product view and routes the subscribe button to purchaseSingleProduct.
   */
  private MultiPayProduct payBundle;
  /**
   * Non-null only after showProducts has populated the views without error; onBuyClicked uses it
   * to decide between showing the panels and loading again.
   */
  List<VipProduct> plans;
  private View planListView;
  private View singleProductView;

  boolean showVipDesc;

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    // The cast throws ClassCastException if the host activity is not a PurchaseCallback.
    this.presenter = (PaymentFragment.PurchaseCallback) context;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View view = inflater.inflate(R.layout.et, container, false);
    setupContent(view);
    return view;
  }

  @Override public final void onDetach() {
    super.onDetach();
    presenter = null;
  }

  /**
   * The intent extras are read before the branch because showVipDesc decides whether the intro
   * dialog and the four animations exist; without the intro both panels are made visible at once
   * and the animation fields stay null.
   */
  public final void setupContent(View view) {
    view.findViewById(R.id.ly).setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View v) {
        g.ʻ(this, v);
        Fragment fragment = PaymentUIFragment.this;
        fragment.getActivity().onBackPressed();
      }
    });

    fromActivity = getActivity().getIntent()
        .getStringExtra("extra_start_activity_from");
    showVipDesc = getActivity().getIntent()
        .getBooleanExtra("extra_show_vip_desc", false);
    pagerFrom = getActivity().getIntent()
        .getStringExtra("FROM_PAGER");
    initViews(view);
    if (showVipDesc) {
      initVipIntroView(view);
      loadAnimations();
    } else {
      leftPanel.setVisibility(View.VISIBLE);
      rightPanel.setVisibility(View.VISIBLE);
    }
  }

  private void initVipIntroView(View rootView) {
    FragmentActivity activity = null;
    // A ViewStub is removed from the tree once inflated, so the null check keeps a second call
    // from inflating it again.
    ViewStub vipIntro = (ViewStub) rootView.findViewById(R.id.yx);
    if (vipIntro != null) {
      ViewGroup dialogView = (ViewGroup) vipIntro.inflate();

      DrawableBuilder headerBuilder = new DrawableBuilder();
      headerBuilder.orientation = GradientDrawable.Orientation.LEFT_RIGHT;
      headerBuilder.gradientColors = new int[]{Color.parseColor("#FF5D78"), Color.parseColor("#FF59A7")};
      View header = dialogView.findViewById(R.id.v2);
      GradientDrawable headerBackground = headerBuilder.build();
      // View.setBackground exists only from API 16; older devices fall back to
      // setBackgroundDrawable, and every background below follows the same pattern.
      if (Build.VERSION.SDK_INT >= 16) {
        header.setBackground(headerBackground);
      } else {
        header.setBackgroundDrawable(headerBackground);
      }
      dialogView.findViewById(R.id.b0).setOnClickListener(this);

      DrawableBuilder cardBuilder = new DrawableBuilder();
      cardBuilder.solidColor = Color.parseColor("#FFFFFF");
      cardBuilder.gradientColors = null;
      // Converts 8 dp to pixels, rounding to nearest: at density 2.0, 8 × 2.0 + 0.5 = 16.5, which
      // truncates to 16 px.
      cardBuilder.cornerRadius = (int) (getActivity()
          .getResources().getDisplayMetrics().density * 8.0F + 0.5F);
      View card = dialogView.findViewById(R.id.a8j);
      GradientDrawable cardBackground = cardBuilder.build();
      if (Build.VERSION.SDK_INT >= 16) {
        card.setBackground(cardBackground);
      } else {
        card.setBackgroundDrawable(cardBackground);
      }

      vipButton = (Button) dialogView.findViewById(R.id.ci);
      DrawableBuilder buttonBuilder = new DrawableBuilder();
      buttonBuilder.orientation = GradientDrawable.Orientation.LEFT_RIGHT;
      buttonBuilder.gradientColors = new int[]{Color.parseColor("#FF5D78"), Color.parseColor("#FF5A94")};
      buttonBuilder.cornerRadius = (int) (getActivity()
          .getResources().getDisplayMetrics().density * 48.0F + 0.5F);
      View buttonView = vipButton;
      GradientDrawable buttonBackground = buttonBuilder.build();
      if (Build.VERSION.SDK_INT >= 16) {
        buttonView.setBackground(buttonBackground);
      } else {
        buttonView.setBackgroundDrawable(buttonBackground);
      }
      vipButton.setOnClickListener(this);

      // activity stays null if the fragment is no longer attached; the analytics call is wrapped
      // so any exception it throws is ignored.
      if (getActivity() != null) {
        activity = getActivity();
      }
      try {
        MobclickAgent.onEvent(activity, "vip_introduction", fromActivity);
      } catch (Exception e) {
      }
    }
  }


  /**
   * All four animations share this fragment as listener, so onAnimationEnd tells them apart by
   * identity.
   */
  private void loadAnimations() {
    showRightAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.x);
    showRightAnim.setAnimationListener(this);
    hideRightAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.a6);
    hideRightAnim.setAnimationListener(this);
    showLeftAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.o);
    showLeftAnim.setAnimationListener(this);
    hideLeftAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.p);
    hideLeftAnim.setAnimationListener(this);
  }

  /**
   * Every view that changes the pay channel, every button background and the bundle layout are set
   * up here; the default channel is selected by a simulated click near the end.
   */
  private void initViews(View rootView) {
    leftPanel = rootView.findViewById(R.id.qd);
    leftPanel.setOnClickListener(this);
    rightPanel = rootView.findViewById(R.id.qc);
    DrawableBuilder panelBuilder = new DrawableBuilder()
        .cornerRadii(getActivity(),
            new float[]{12.0F, 12.0F, 12.0F, 12.0F, 0.0F, 0.0F, 0.0F, 0.0F});
    panelBuilder.solidColor = Color.WHITE;
    panelBuilder.gradientColors = null;
    View panel = rightPanel;
    GradientDrawable panelBackground = panelBuilder.build();
    if (Build.VERSION.SDK_INT >= 16) {
      panel.setBackground(panelBackground);
    } else {
      panel.setBackgroundDrawable(panelBackground);
    }

    planContainer = (LinearLayout) rootView.findViewById(R.id.r_);
    titleView = (TextView) rootView.findViewById(R.id.a8i);

    // The row view forwards its clicks to onClick, which checks the matching radio; the radio
    // itself also reports through onCheckedChanged.
    rootView.findViewById(R.id.sz).setOnClickListener(this);
    RadioButton button = (RadioButton) rootView.findViewById(R.id.sy);
    // Each radio gets its own StateListDrawable: drawable r8 in the checked state and r7
    // otherwise.
    DrawableBuilder.StateListBuilder stateBuilder = new DrawableBuilder.StateListBuilder();
    Drawable checkedDrawable = button.getContext().getResources().getDrawable(R.drawable.r8);
    stateBuilder.states.add(new int[]{android.R.attr.state_checked});
    stateBuilder.drawables.add(checkedDrawable);
    stateBuilder.defaultDrawable = button.getContext().getResources().getDrawable(R.drawable.r7);
    StateListDrawable background = stateBuilder.build();
    if (Build.VERSION.SDK_INT >= 16) {
      button.setBackground(background);
    } else {
      button.setBackgroundDrawable(background);
    }
    button.setOnCheckedChangeListener(this);

    rootView.findViewById(R.id.sv).setOnClickListener(this);
    RadioButton button1 = (RadioButton) rootView.findViewById(R.id.su);
    DrawableBuilder.StateListBuilder stateBuilder1 = new DrawableBuilder.StateListBuilder();
    Drawable checkedDrawable1 = button1.getContext().getResources().getDrawable(R.drawable.r8);
    stateBuilder1.states.add(new int[]{android.R.attr.state_checked});
    stateBuilder1.drawables.add(checkedDrawable1);
    stateBuilder1.defaultDrawable = button1.getContext().getResources().getDrawable(R.drawable.r7);
    StateListDrawable background1 = stateBuilder1.build();
    if (Build.VERSION.SDK_INT >= 16) {
      button1.setBackground(background1);
    } else {
      button1.setBackgroundDrawable(background1);
    }
    button1.setOnCheckedChangeListener(this);

    rootView.findViewById(R.id.sx).setOnClickListener(this);
    RadioButton button2 = (RadioButton) rootView.findViewById(R.id.sw);
    DrawableBuilder.StateListBuilder stateBuilder2 = new DrawableBuilder.StateListBuilder();
    Drawable checkedDrawable2 = button2.getContext().getResources().getDrawable(R.drawable.r8);
    stateBuilder2.states.add(new int[]{android.R.attr.state_checked});
    stateBuilder2.drawables.add(checkedDrawable2);
    stateBuilder2.defaultDrawable = button2.getContext().getResources().getDrawable(R.drawable.r7);
    StateListDrawable background2 = stateBuilder2.build();
    if (Build.VERSION.SDK_INT >= 16) {
      button2.setBackground(background2);
    } else {
      button2.setBackgroundDrawable(background2);
    }
    button2.setOnCheckedChangeListener(this);

    subscribeButton = (Button) rootView.findViewById(R.id.a8h);
    DrawableBuilder subscribeBuilder = new DrawableBuilder();
    subscribeBuilder.orientation = GradientDrawable.Orientation.LEFT_RIGHT;
    subscribeBuilder.gradientColors = new int[]{Color.parseColor("#FF5D78"), Color.parseColor("#FF5A94")};
    subscribeBuilder.cornerRadius = (int) (getActivity()
        .getResources().getDisplayMetrics().density * 22.0F + 0.5F);
    View subscribeView = subscribeButton;
    GradientDrawable subscribeBackground = subscribeBuilder.build();
    if (Build.VERSION.SDK_INT >= 16) {
      subscribeView.setBackground(subscribeBackground);
    } else {
      subscribeView.setBackgroundDrawable(subscribeBackground);
    }
    subscribeButton.setOnClickListener(this);

    // Built after the radios are wired and before performClick, so the default click below can
    // already update the tracker.
    checkGroup = new CheckedStateTracker((ViewGroup) rightPanel);

    // Simulates a tap on the first channel row, selecting its radio and setting payType to 2 as
    // the default.
    rootView.findViewById(R.id.sz).performClick();

    planListView = rootView.findViewById(R.id.gz);
    singleProductView = rootView.findViewById(R.id.gq);
    // With a bundle, the single product view replaces the plan list and shows the bundle's
    // preview, name and prices.
    payBundle = (MultiPayProduct) getActivity().getIntent()
        .getParcelableExtra("extra_pay_bundle");
    if (payBundle != null) {
      planListView.setVisibility(View.GONE);
      singleProductView.setVisibility(View.VISIBLE);

      ImageView preview = (ImageView) rootView.findViewById(R.id.nq);
      TextView title = (TextView) rootView.findViewById(R.id.a4m);
      TextView price = (TextView) rootView.findViewById(R.id.a4o);
      TextView origin = (TextView) rootView.findViewById(R.id.a4n);

      ((GlideRequests) Glide.with(rootView))
          .load(payBundle.getPreview())
          .centerCrop()
          .apply(RequestOptions.bitmapTransform(
              new RoundTransform(getActivity(), 6.0F)))
          .into(preview);

      title.setText(payBundle.getName());
      price.setText(String.format(getResources().getString(R.string.q6), payBundle.getPrice()));

      origin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
      origin.setText(String.format(getResources().getString(R.string.q6), payBundle.getOriginPrice()));
      // When the original price matches the sale price, the struck-through text is hidden with
      // INVISIBLE so the row keeps its space.
      if (payBundle.getOriginPrice().equals(payBundle.getPrice())) {
        origin.setVisibility(View.INVISIBLE);
      } else {
        origin.setVisibility(View.VISIBLE);
      }
    } else {
      planListView.setVisibility(View.VISIBLE);
      singleProductView.setVisibility(View.GONE);
    }
  }

  @Override
  public final void initView() {
  }

  @Override
  public final void onViewClick(View view) {
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Refreshes the button labels each time the screen returns, so a login or VIP change made
    // elsewhere shows up.
    updateButtonText();
  }

  @Override public void onClick(View v) {
    g.ʻ(this, v);
    switch (v.getId()) {
      case R.id.qd:
        // With the intro, tapping the left panel animates both panels out and leaves the intro on
        // screen; without it, the tap leaves the screen.
        if (showVipDesc) {
          leftPanel.startAnimation(hideLeftAnim);
          rightPanel.startAnimation(hideRightAnim);
        } else {
          getActivity().onBackPressed();
        }
        break;
      case R.id.b0:
        getActivity().onBackPressed();
        break;
      case R.id.ci:
        onBuyClicked();
        break;
      // Row clicks mirror the radio handlers in onCheckedChanged and set the same payType, so
      // either input leaves the same state.
      case R.id.sv:
        checkGroup.setCheckedId(R.id.su);
        payType = 1;
        break;
      case R.id.sz:
        checkGroup.setCheckedId(R.id.sy);
        payType = 2;
        break;
      case R.id.sx:
        checkGroup.setCheckedId(R.id.sw);
        payType = 3;
        break;
      // The subscribe button buys the bundle when there is one, otherwise the selected plan.
      case R.id.a8h:
        if (payBundle != null) {
          purchaseSingleProduct();
        } else {
          onOrderClicked();
        }
        break;
    }
  }

  /**
   * Only the newly checked button is handled; the unchecked calls are ignored so they cannot
   * overwrite payType.
   */
  @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    g.ʻ(buttonView);
    switch (buttonView.getId()) {
      case R.id.su:
        if (isChecked) {
          checkGroup.setCheckedId(R.id.su);
          payType = 1;
        }
        break;
      case R.id.sy:
        if (isChecked) {
          checkGroup.setCheckedId(R.id.sy);
          payType = 2;
        }
        break;
      case R.id.sw:
        if (isChecked) {
          checkGroup.setCheckedId(R.id.sw);
          payType = 3;
        }
        break;
    }
  }

  private void onBuyClicked() {
    // Logs one of two labels picked by VipManager.checkVip; analytics failures are swallowed so
    // they never block the purchase flow.
    String isVipStr = VipManager.checkVip(getActivity()) ? "会员" : "非会员";
    try {
      MobclickAgent.onEvent(getActivity(), "vip_buy_click", isVipStr);
    } catch (Exception e) {
    }
    try {
      MobclickAgent.onEvent(getActivity(), "vip_buy_info", fromActivity);
    } catch (Exception e) {
    }
    // The network check and then the login check run before anything loads; a user who is not
    // logged in is sent to login and the click ends there.
    if (!BelribexApplication.isNetworkAvailable()) {
      Toast toast = Toast.makeText(getContext(), R.string.gh, Toast.LENGTH_SHORT);
      toast.show();
      g.ʻ(toast);
      return;
    }
    if (!UserSession.getInstance().isLoggedIn(getActivity())) {
      LoginActivity.Launcher.start(getActivity());
      return;
    }
    updateButtonText();

    Button btn = vipButton;
    // products are loaded once, later clicks only show the panels
    if (plans != null) {
      showPanels();
    } else {
      onBuyButtonReady(btn);
    }
  }

  /**
   * Chooses labels in three cases: bundle mode sets only the subscribe text q4; a logged-in user
   * whose VipPayInfo isVip is exactly "1" gets qi and qj; everyone else gets q7 and q8.
   */
  private void updateButtonText() {
    if (payBundle != null) {
      if (subscribeButton != null) {
        subscribeButton.setText(R.string.q4);
      }
    } else {
      final LoginInfo loginInfo = UserSession.getInstance()
          .getLoginInfo(getActivity());
      if (loginInfo == null) {
        if (vipButton != null) {
          vipButton.setText(R.string.q7);
        }
        if (subscribeButton != null) {
          subscribeButton.setText(R.string.q8);
        }
      } else {
        VipPayInfo vipInfo = loginInfo.getVipPayInfo();
        // A null VipPayInfo, a null flag or any value other than "1" counts as non-VIP.
        if (vipInfo != null && vipInfo.getIsVip() != null && "1".equals(vipInfo.getIsVip())) {
          if (vipButton != null) {
            vipButton.setText(R.string.qi);
          }
          if (subscribeButton != null) {
            subscribeButton.setText(R.string.qj);
          }
        } else {
          if (vipButton != null) {
            vipButton.setText(R.string.q7);
          }
          if (subscribeButton != null) {
            subscribeButton.setText(R.string.q8);
          }
        }
      }
    }
  }

  /**
   * The order click event is logged before any check, so it is counted even when the order stops
   * early.
   */
  private void onOrderClicked() {
    String isVipStr = VipManager.checkVip(getActivity()) ? "会员" : "非会员";
    try {
      MobclickAgent.onEvent(getActivity(), "vip_order_click", isVipStr);
    } catch (Exception e) {
    }
    if (selectedPlan == null) {
      return;
    }
    // Logs the plan length as its day count with a fixed suffix.
    String days = selectedPlan.getDays() + "日";
    try {
      MobclickAgent.onEvent(getActivity(), "vip_order_info", days);
    } catch (Exception e) {
    }
    // The extra event fires only when the screen was opened from VipIntroductionActivity with a
    // non-empty FROM_PAGER extra.
    if ("VipIntroductionActivity".equals(fromActivity) && !TextUtils.isEmpty(
        pagerFrom)) {
      Context context = getContext();
      String vipType = selectedPlan.getTitle();
      HashMap<String, String> map = new HashMap<>();
      map.put("vip_new_entrance", pagerFrom);
      map.put("vip_type", vipType);
      try {
        MobclickAgent.onEvent(context, "vip_new_order_click", map);
      } catch (Exception e) {
      }
    }
    if (!BelribexApplication.isNetworkAvailable()) {
      Toast toast = Toast.makeText(getContext(), R.string.gh, Toast.LENGTH_SHORT);
      toast.show();
      g.ʻ(toast);
      return;
    }

    // a pay channel has to be selected first
    if (!(checkGroup.checkedId > 0 || checkGroup.checkedTag != null)) {
      showToast(R.string.qe, true);
      return;
    }
    // The host receives the channel code and the chosen plan and performs the payment, later
    // reporting back through onPayResult.
    presenter.onVipSelected(payType, selectedPlan);
  }

  /**
   * Only the network is checked here before the channel code and the bundle are passed to the
   * host.
   */
  private void purchaseSingleProduct() {
    if (!BelribexApplication.isNetworkAvailable()) {
      Toast toast = Toast.makeText(getContext(), R.string.gh, Toast.LENGTH_SHORT);
      toast.show();
      g.ʻ(toast);
      return;
    }
    presenter.onMultiSelected(payType, payBundle);
  }

  /**
   * Rebuilds the plan row and picks the selection; an empty list throws at plans.get(0), which
   * showProducts catches.
   */
  final void populatePlans(List<VipProduct> plans) {
    int totalChildCount = planContainer.getChildCount();
    // keep the first child and drop the old plan views
    if (totalChildCount > 1) {
      // Removes the children from the end down to index 1 so the indices still to be removed stay
      // valid: with 4 children it removes 3, then 2, then 1, keeping the first child.
      for (int i = totalChildCount - 1; i > 0; i--) {
        planContainer.removeViewAt(i);
      }
    }
    for (VipProduct plan : plans) {
      View planView = createPlanView();
      TextView text = (TextView) planView.findViewById(R.id.a4j);
      // The month title is set once here, since bindPlanView does not change it when the selection
      // moves.
      text.setText(String.format(getResources().getString(R.string.qa), plan.getMonths()));
      planContainer.addView(planView);
      // The tag ties each view to its plan so findViewWithTag can later find the view of
      // selectedPlan.
      planView.setTag(plan);
      bindPlanView(planView, plan, false);
    }

    // The first plan flagged as default wins; if none is flagged, a plan selected earlier is kept,
    // and if there is none, the first plan is used.
    for (VipProduct plan : plans) {
      if (plan.isDefault()) {
        selectedPlan = plan;
        break;
      }
    }
    if (selectedPlan == null) {
      selectedPlan = plans.get(0);
    }
    bindPlanView(planContainer.findViewWithTag(selectedPlan), selectedPlan, true);
  }

  private View createPlanView() {
    Context context = planContainer.getContext();
    View view = LayoutInflater.from(context).inflate(R.layout.is, null);
    // three plans share the screen width minus the outer margins
    int width = (int) ((screenWidth
        - (int) (context.getResources().getDisplayMetrics().density * 66.0F + 0.5F)) / 3.0F);
    int height = (int) (context.getResources().getDisplayMetrics().density * 100.0F + 0.5F);
    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, height);
    int margin = (int) (context.getResources().getDisplayMetrics().density * 6.5F + 0.5F);
    llp.setMargins(margin, 0, margin, 0);
    // Weight 1 lets the LinearLayout share any leftover width equally among the plan views.
    llp.weight = 1.0f;

    view.setLayoutParams(llp);
    // A tap on another plan repaints the old view as unselected and the new one as selected;
    // tapping the current plan changes nothing, since the plans are compared by reference.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View v) {
        g.ʻ(this, v);
        VipProduct target = (VipProduct) v.getTag();
        if (target != null && target != selectedPlan) {
          View oldView = planContainer.findViewWithTag(selectedPlan);
          if (oldView != null) {
            bindPlanView(oldView, selectedPlan, false);
          }
          selectedPlan = target;
          bindPlanView(planContainer.findViewWithTag(selectedPlan), selectedPlan, true);
        }
      }
    });
    return view;
  }

  /**
   * A null container is skipped, since findViewWithTag finds no view for a plan that is not shown.
   */
  private void bindPlanView(View container, VipProduct plan, boolean checked) {
    if (container != null) {
      TextView title = (TextView) container.findViewById(R.id.a4j);
      TextView price = (TextView) container.findViewById(R.id.a4l);
      price.setText(String.format(getResources().getString(R.string.qf), plan.getPrice()));

      TextView original = (TextView) container.findViewById(R.id.a4i);
      original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
      original.setText(
          String.format(getResources().getString(R.string.qh), plan.getOriginalPrice()));

      if (plan.getOriginalPrice().equals(plan.getPrice())) {
        original.setVisibility(View.INVISIBLE);
      } else {
        original.setVisibility(View.VISIBLE);
      }

      // Marking the view as selected lets any state-based background react, and the text colours
      // below are switched to match.
      container.setSelected(checked);

      if (checked) {
        title.setTextColor(0xFFFFFFFF);
        price.setTextColor(0xFFFFFFFF);
        original.setTextColor(0xFFD4BEFF);
      } else {
        title.setTextColor(0xFF454547);
        price.setTextColor(0xFF5B5B64);
        original.setTextColor(0xFFC6C6C9);
      }
    }
  }

  /**
   * The button stays disabled until showProducts or onError enables it again, so repeated taps
   * cannot start overlapping loads.
   */
  private void onBuyButtonReady(View btn) {
    vipButton = (Button) btn;

    if (vipButton != null) {
      vipButton.setEnabled(false);
    }
    // While presenter is null (before attach or after onDetach clears it), the load request is skipped.
    if (presenter != null) {
      presenter.loadProducts();
    }
  }

  @Override
  public final void showProducts(List<VipProduct> plans) {
    // Plans are stored only after populatePlans succeeds, so if it throws (for example on an empty
    // list at plans.get(0)), the next buy tap loads them again.
    try {
      populatePlans(plans);
      this.plans = plans;
    } catch (Exception e) {
    }

    // The button is enabled again whether or not population succeeded, so the user can retry.
    if (vipButton != null) {
      vipButton.setEnabled(true);
    }
  }

  @Override
  public final void onError() {
    // Enables the buy button again after a failed load so the user can tap it once more.
    if (vipButton != null) {
      vipButton.setEnabled(true);
    }
  }

  @Override
  public final void onOrderStart() {
  }

  @Override
  public final void onOrderFailed() {
    // Uses the application context, so the toast can still be shown when the fragment has no
    // activity.
    Toast toast = Toast.makeText(BelribexApplication.instance, R.string.qc, Toast.LENGTH_SHORT);
    toast.show();
    g.ʻ(toast);
  }


  @Override
  public final void onPayResult(int type, int result, String message) {
    String productType = null;
    String productId = null;
    // A bundle takes precedence: product type "1" with the bundle id, else "0" with the plan's
    // product id; with neither, both stay null and no broadcast is sent.
    if (payBundle != null) {
      productType = "1";
      productId = payBundle.getId();
    } else if (selectedPlan != null) {
      productType = "0";
      productId = selectedPlan.getProductId();
    }

    switch (result) {
      case 0:
        // Only a successful plan purchase updates the local VIP state; exceptions from VipManager
        // are ignored.
        if (productType != null && productType.equals("0")) {
          try {
            VipManager.updateTemporaryVip(getActivity(), "Payment");
            VipManager.validateVip(getActivity(), null);
          } catch (Exception e) {
          }

          if ("VipIntroductionActivity".equals(fromActivity)
              && !TextUtils.isEmpty(pagerFrom)) {
            FragmentActivity activity = getActivity();
            String vipType = selectedPlan.getTitle();
            HashMap<String, String> map = new HashMap<>();
            map.put("vip_new_entrance", pagerFrom);
            map.put("vip_type", vipType);
            try {
              MobclickAgent.onEvent(activity, "vip_new_pay_success", map);
            } catch (Exception e) {
            }
          }
        }
        break;
    }

    if (productType != null && productId != null) {
      // Status is "1" for result 0 and "2" for any other value, so a result of -1 is broadcast as
      // "2".
      String resultStr = "2";
      if (result == 0) {
        resultStr = "1";
      }
      Intent intent = new Intent("intent_action_pay_result");
      intent.putExtra("extra_pay_result_type", productType);
      intent.putExtra("extra_pay_result_product_id", productId);
      intent.putExtra("extra_pay_result_status", resultStr);
      LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    String pType = productType;
    String subType = payBundle != null ? payBundle.getType() : null;
    // The event is dispatched even when no product type is known, with null passed for the missing
    // values.
    EventDispatcher.dispatch(pType, subType, result);

    // Only result 0 closes the activity; other results leave the screen open for another try.
    switch (result) {
      case 0:
        getActivity().finish();
        break;
    }
  }

  /**
   * clearAnimation stops any running hide animation before the show animations start.
   */
  private void showPanels() {
    leftPanel.clearAnimation();
    leftPanel.startAnimation(showLeftAnim);
    rightPanel.clearAnimation();
    rightPanel.startAnimation(showRightAnim);
  }

  @Override public void onAnimationStart(Animation animation) {

  }

  @Override public void onAnimationEnd(Animation animation) {
    // The hide and show pairs run together, so each pair's end is handled twice; both calls set
    // the same visibility.
    if (animation == hideRightAnim || animation == hideLeftAnim) {
      leftPanel.clearAnimation();
      leftPanel.setVisibility(View.INVISIBLE);
      rightPanel.clearAnimation();
      rightPanel.setVisibility(View.INVISIBLE);
    } else if (animation == showRightAnim || animation == showLeftAnim) {
      leftPanel.setVisibility(View.VISIBLE);
      rightPanel.setVisibility(View.VISIBLE);
    }
  }

  @Override public void onAnimationRepeat(Animation animation) {

  }
}
