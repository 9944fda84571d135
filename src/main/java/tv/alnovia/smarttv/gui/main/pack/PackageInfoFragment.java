/*
 * Shows one package's title, description, channels and purchase options, and starts buying the
 * chosen option. onActivityCreated reads the serialized package from the arguments, binds the
 * channel strip and asks BillingManager for product details while a progress bar shows. The answer
 * arrives as a PurchaseInfoEvent on the app event bus; a matching event runs fillView on the UI
 * thread. fillView builds one segmented button per duration and shows the price on the buy button,
 * or for an already-bought product hides the choices and shows the subscription period instead.
 */
package tv.alnovia.smarttv.gui.main.pack;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.common.eventbus.Subscribe;

import info.hoang8f.android.segmented.SegmentedGroup;

import it.sephiroth.android.library.widget.HListView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.alnovia.smarttv.R;
import tv.alnovia.smarttv.billing.BillingManager;
import tv.alnovia.smarttv.billing.Product;
import tv.alnovia.smarttv.billing.PurchaseItem;
import tv.alnovia.smarttv.billing.event.PurchaseInfoEvent;
import tv.alnovia.smarttv.framework.AppEventBus;
import tv.alnovia.smarttv.tv.Purchase;
import tv.alnovia.smarttv.util.DurationNumbersTextProcessor;

public class PackageInfoFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private static final String PACKAGE_SERIALIZABLE_KEY = "package_serializable_key";

    private static final String BUNDLE_FIELD_PURCHASE_SELECTOR = "purchase_selector";

    /**
     * Means no saved selection; it also equals RadioGroup's id for nothing checked, so saving with
     * no button checked restores as the default.
     */
    private static final int DEFAULT_SELECTOR = -1;

    private SegmentedGroup purchaseGroup;

    /**
     * Checked button id from saved state; when set, fillView checks that button instead of the
     * first.
     */
    private int selector = DEFAULT_SELECTOR;


    private HListView channelsList;

    private TextView title;
    private TextView description;
    private TextView subscriptionPeriod;
    private View blindView;

    private Button buy;

    private PackageChannelListAdapter pla;
    private tv.alnovia.smarttv.tv.Package pack;
    /**
     * Product details from the last accepted event, searched by onCheckedChanged for the selected
     * option's price.
     */
    private List<PurchaseItem> purchasList;
    /**
     * Maps a button's displayed duration text to its product id; onCheckedChanged and onClick both
     * go from the checked button back to a product through it, so each option's text must be
     * unique within the package.
     */
    private Map<String, String> durationProductId;
    private HorizontalScrollView purchaseLayout;

    private ProgressBar progressBar;

    /**
     * Returns null for a null package, so callers must check before adding the fragment.
     */
    public static PackageInfoFragment newInstance(tv.alnovia.smarttv.tv.Package pack) {
        PackageInfoFragment packageInfoFragment = null;
        if (pack == null) {
            packageInfoFragment = null;

        } else {
            packageInfoFragment = new PackageInfoFragment();
            packageInfoFragment.initialize(pack);
        }
        return packageInfoFragment;
    }

    /**
     * Keeping the package in the arguments restores it with the fragment, which requires Package
     * to be Serializable.
     */
    protected void initialize(tv.alnovia.smarttv.tv.Package pack) {
        Bundle args = new Bundle();
        args.putSerializable(PACKAGE_SERIALIZABLE_KEY, pack);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.package_info_fragment, container, false);

        title = (TextView) view.findViewById(R.id.package_info_title);
        description = (TextView) view.findViewById(R.id.package_info_description);
        channelsList = (HListView) view.findViewById(R.id.package_info_channels_list);
        purchaseGroup = (SegmentedGroup) view.findViewById(R.id.package_info_channels_purchase_segmented_group);
        buy = (Button) view.findViewById(R.id.package_info_channels_buy);
        blindView = view.findViewById(R.id.blindView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        subscriptionPeriod = (TextView) view.findViewById(R.id.package_info_subscription_period);
        purchaseLayout = (HorizontalScrollView) view.findViewById(R.id.package_info_channels_purchase_layout);

        // A new map for each new view, so mappings from an earlier view do not carry over.
        durationProductId = new HashMap<>();
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the arguments set by newInstance; a fragment built any other way has none here.
        pack = (tv.alnovia.smarttv.tv.Package) getArguments().getSerializable(PACKAGE_SERIALIZABLE_KEY);

        pla = new PackageChannelListAdapter(getActivity(), pack.getTrackList());
        channelsList.setAdapter(pla);

        // The product ids become the SKUs for the billing query; a package without a purchase list
        // sends an empty query.
        ArrayList<String> skuList = new ArrayList<String>();
        if (pack.getPurchaseList() != null) {
            for (Purchase p : pack.getPurchaseList()) {
                skuList.add(p.getProductId());
            }
        }
        if (savedInstanceState != null) {
            selector = savedInstanceState.getInt(BUNDLE_FIELD_PURCHASE_SELECTOR, DEFAULT_SELECTOR);
        }
        getProductDetails(skuList);
        // The content cover stays hidden and the progress bar shows until fillView swaps both.
        blindView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppEventBus.register(this, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppEventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEventBus.startListening(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppEventBus.stopListening(this);
    }

    /**
     * Each button is inflated from its own layout; updateBackground makes the group restyle its
     * segments for the new button count.
     */
    private RadioButton addButton(SegmentedGroup toAddGroup, String text) {

        RadioButton radioButton = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.segmented_group_item, null);
        if (text != null) {
            radioButton.setText(text);
        }
        toAddGroup.addView(radioButton);
        toAddGroup.updateBackground();
        return radioButton;
    }

    /**
     * Only sends the request; the details come back later through onPurchaseInfo, not as a return
     * value.
     */
    private void getProductDetails(final ArrayList<String> productArray) {

        BillingManager.getInstance().retrievePurchaseItemsInfo(productArray);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        if (group == purchaseGroup) {
            // Finds the checked button by id and maps its text back to a product id through
            // durationProductId.
            RadioButton view = (RadioButton) getView().findViewById(checkedId);


            String purchaseItemId = durationProductId.get(view.getText());

            // The button title is a MessageFormat pattern whose argument gets the price and
            // currency; buy is changed only on a match, otherwise its text stays as it was.
            String buyText = getString(R.string.purchase_buy_button_title);

            if (purchasList != null)
                for (PurchaseItem p : purchasList) {
                    if (p.getProductId().equalsIgnoreCase(purchaseItemId)) {
                        StringBuilder resultPrice = new StringBuilder();
                        // Keeps every numeric run of the store's formatted price and drops the
                        // rest; for example "€1,234.50" matches "1,234" and ".50", is rebuilt as
                        // "1,234.50", and then gets a space and the currency code.
                        Pattern pricePattern = Pattern.compile("[-+]?[0-9]*\\.?,?[0-9]+");
                        Matcher matcher = pricePattern.matcher(p.getPrice());

                        while (matcher.find()) {
                            resultPrice.append(matcher.group());
                        }

                        buyText = MessageFormat.format(buyText, resultPrice.toString() + " " + p.getPriceCurrencyCode());
                        buy.setText(buyText);
                        break;
                    }
                }
        }
    }

    /**
     * Runs on the UI thread from onPurchaseInfo, which has already checked that the package has a
     * purchase list. Only "day" and "month" durations, in any case, get a title; any other name
     * leaves the button's title null.
     */
    private void fillView(List<PurchaseItem> purchasList) {
        this.purchasList = purchasList;

        title.setText(pack.getTitle());
        description.setText(pack.getDescription());

        // The listener is attached before buttons are added and checked, so the first check
        // already fills in the price on the buy button.
        purchaseGroup.setOnCheckedChangeListener(this);
        purchaseGroup.setTintColor(getResources().getColor(R.color.channel_info_buy_btn_tint));

        for (int i = 0; i < pack.getPurchaseList().size(); i++) {
            Purchase p = pack.getPurchaseList().get(i);

            String purchaseStringTitle = null;
            DurationNumbersTextProcessor durationProcessor = DurationNumbersTextProcessor.getForCurrentLocale();
            if (
                    p.getDuration().getName().equalsIgnoreCase("day")) {

                purchaseStringTitle = durationProcessor.messageSelectedN(
                        Integer.valueOf(p.getDuration().getValue()),
                        DurationNumbersTextProcessor.DurationType.DAY);

            }
            if (
                    p.getDuration().getName().equalsIgnoreCase("month")) {

                purchaseStringTitle = durationProcessor.messageSelectedN(
                        Integer.valueOf(p.getDuration().getValue()),
                        DurationNumbersTextProcessor.DurationType.MONTH);
            }
            // The text on the button is also the key used later to find the product.
            durationProductId.put(purchaseStringTitle, p.getProductId());
            RadioButton rb = addButton(purchaseGroup, purchaseStringTitle);

            // A restored selection wins over the default; because it is looked up on every pass,
            // the saved button is checked as soon as it has been added. Without one, the first
            // option is checked.
            if (selector != DEFAULT_SELECTOR) {
                RadioButton previouslySelectedButton = (RadioButton) purchaseGroup.findViewById(selector);
                if (previouslySelectedButton != null) {
                    previouslySelectedButton.setChecked(true);
                }
            } else if (i == 0) {
                rb.setChecked(true);
            }
        }

        buy.setOnClickListener(this);
        // Reverses the loading state set in onActivityCreated.
        blindView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // If any of the package's products is among those BillingManager reports as bought, the
        // purchase controls are hidden and that product's period is shown instead; break leaves
        // only the inner loop, so the last bought purchase sets the text.
        List<Product> verifiedProductList = BillingManager.getInstance().getPurchasedProductList();
        if (verifiedProductList != null && verifiedProductList.size() > 0) {
            for (Purchase p : pack.getPurchaseList()) {
                for (Product s : verifiedProductList) {
                    if (s.getId().equals(p.getProductId())) {
                        purchaseLayout.setVisibility(View.GONE);
                        buy.setVisibility(View.GONE);

                        String purchaseStringTitle = null;
                        DurationNumbersTextProcessor durationProcessor = DurationNumbersTextProcessor.getForCurrentLocale();
                        if (
                                p.getDuration().getName().equalsIgnoreCase("day")) {

                            purchaseStringTitle = durationProcessor.messageSelectedN(
                                    Integer.valueOf(p.getDuration().getValue()),
                                    DurationNumbersTextProcessor.DurationType.DAY);

                        } else if (
                                p.getDuration().getName().equalsIgnoreCase("month")) {

                            purchaseStringTitle = durationProcessor.messageSelectedN(
                                    Integer.valueOf(p.getDuration().getValue()),
                                    DurationNumbersTextProcessor.DurationType.MONTH);
                        }

                        // The string resource is a MessageFormat pattern filled with the duration
                        // text.
                        String periodText = getString(R.string.subscription_period_title);
                        periodText = MessageFormat.format(periodText, purchaseStringTitle);
                        subscriptionPeriod.setText(periodText);
                        break;
                    }
                }
            }
        }

    }


    @Override
    public void onClick(View v) {
        // Turns the checked option into a Product: day counts are used as they are and months
        // count as 30 days each, so a 3-month option gives 90. A button must be checked, since its
        // text is read.
        if (v == buy) {
            RadioButton selectedButton = (RadioButton) getView().findViewById(purchaseGroup.getCheckedRadioButtonId());
            String purchaseItemId = durationProductId.get(selectedButton.getText());
            // Stays 0 if no purchase matches or its unit is neither day nor month.
            long duration = 0;
            for (Purchase p : pack.getPurchaseList()) {
                if (p.getProductId().equals(purchaseItemId)) {
                    if (
                            p.getDuration().getName().equalsIgnoreCase("day")) {

                        duration = Long.valueOf(p.getDuration().getValue());
                        break;

                    }
                    if (
                            p.getDuration().getName().equalsIgnoreCase("month")) {

                        duration = Long.valueOf(p.getDuration().getValue()) * 30;
                        break;
                    }
                }
            }
            BillingManager.getInstance().startPurchasing(new Product(purchaseItemId, Product.TEST_ID, duration));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the checked button's id, which is -1 when none is checked and so restores as
        // DEFAULT_SELECTOR.
        outState.putInt(BUNDLE_FIELD_PURCHASE_SELECTOR, purchaseGroup.getCheckedRadioButtonId());
    }

    /**
     * Accepts the event only if the first item's product id is contained in one of this package's
     * product ids, by substring rather than equality; for example "abc" matches "abc_30". The view
     * work goes through runOnUiThread and is skipped once the fragment has no activity.
     */
    @Subscribe
    public synchronized void onPurchaseInfo(final PurchaseInfoEvent event) {
        if (event == null)
            return;
        List<PurchaseItem> verifiedList = event.getPurchaseInfo();
        if (pack == null || verifiedList == null || verifiedList.size() <= 0)
            return;

        List<Purchase> list = pack.getPurchaseList();

        if (list == null) {
            return;
        }

        for (Purchase p : list) {
            if (p.getProductId() == null || verifiedList.get(0) == null || verifiedList.get(0).getProductId() == null || !p.getProductId().contains(verifiedList.get(0).getProductId())) {
                continue;
            }

            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passes every returned item, not just the matching first one, so prices for
                    // all options are available.
                    fillView(event.getPurchaseInfo());
                }
            });
            return;
        }

    }
}
