/*
 * Runs a driver's wallet-to-wallet transfer screen in stages: look up a recipient by wallet ID,
 * enter an amount, confirm it in a dialog, then submit a verification code. The current stage is
 * not kept in a field; it is read from which cards and layouts are visible, and the primary
 * button, back handling and response handling all branch on those visibilities. Every server call
 * goes through CreateWalletTransfer, whose flags plus the actionType and isResendingCode fields
 * pick the request parameters and the response branch. Recipient ID, transfer ID and the user's
 * own wallet ID come from earlier responses and are sent again by later stages.
 */
package com.garleto.driver;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.general.files.DecimalDigitsInputFilter;
import com.general.files.ExecuteWebServerUrl;
import com.general.files.GeneralFunctions;
import com.general.files.MyApp;
import com.general.files.StartActProcess;
import com.squareup.picasso.Picasso;
import com.utils.Utils;
import com.view.ErrorView;
import com.view.GenerateAlertBox;
import com.view.MButton;
import com.view.MTextView;
import com.view.MaterialRippleLayout;
import com.view.SelectableRoundedImageView;
import com.view.editBox.MaterialEditText;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Screen for moving wallet balance to another member, driven by card visibility and one request
 * method shared by all stages.
 */
public class TransferWalletMoneyActivityNewOne extends AppCompatActivity {

    MTextView titleTxt;
    ImageView backImgView;

    ProgressBar loadingBar;
    ErrorView errorView;
    LinearLayout amountLayout;
    public GeneralFunctions generalFunc;

    String requiredFieldError = "";
    String nonZeroError = "";

    /**
     * Stored profile JSON read for currency code, symbol and balance; reloaded only in initViews
     * and after a successful verification is acknowledged.
     */
    String userProfileJson = "";

    /**
     * Set back to false at the end of every response callback.
     */
    boolean isBusy = false;
    AlertDialog alertDialog = null;
    private ScrollView contentScrollView;
    private MTextView balanceTxt;
    private MButton primaryButton;
    private MButton secondaryButton;


    private MTextView addMoneyTagTxt;

    private MTextView sendMoneyTxt;

    MTextView walletIdLabelTxt;
    MTextView walletIdValueTxt;
    MTextView howSearchTxt;

    CardView userSearchCard;
    CardView userDetailCard;
    CardView amountMessageCard;
    CardView verificationCard;

    MaterialEditText amountBox;
    MaterialEditText searchBox;
    MaterialEditText verificationBox;

    MTextView transferAmountTxt;
    MTextView transferHeaderTxt;

    /**
     * Localized error shown on the verification box when the server reports the code as invalid.
     */
    private String verificationInvalidMsg = "";
    /**
     * Either "Search" or "Transfer"; must be assigned before CreateWalletTransfer, which sends it
     * as the action and uses it to choose the response branch.
     */
    private String actionType = "";
    private String verificationCode = "";
    /**
     * Transfer ID returned by the Transfer request and by a resend; VerifyTransfer and resend
     * requests send it back.
     */
    private String walletTransferId = "";
    private String toMemberId = "";
    private String toUserType = "";
    /**
     * The user's own wallet ID from the latest response, shown in the header and compared in
     * checkValues to block transfers to oneself.
     */
    private String walletUniqueId = "";
    private String recipientName = "";
    /**
     * Localized confirmation text with "####" separators, filled in by
     * buildTransferPaymentMessage.
     */
    private String confirmationTemplate = "";

    LinearLayout userSearchLayout;
    LinearLayout userDetailLayout;
    LinearLayout buttonLayout;
    LinearLayout button2Layout;
    LinearLayout button3Layout;
    /**
     * True only between a resend click and its response; it adds resend parameters and makes the
     * response replace walletTransferId.
     */
    private boolean isResendingCode = false;

    RadioGroup selectUserRadioGroup;
    MaterialEditText nameBox;
    MaterialEditText walletIdBox;
    SelectableRoundedImageView userImgView;
    MTextView nameTxt;
    MTextView walletIdTxt;

    /**
     * Builds views, applies labels, shows the search stage and then loads the balance and wallet
     * ID with a full-screen loader.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_wallet_money_new_one);

        initViews();
        setLabels();
        freshView();
        // showLoader false shows the loading bar in place of the content; skipDetailSearchLoad
        // true sends only the type, member ID and user type, so the response only refreshes
        // balance and wallet ID.
        CreateWalletTransfer(false, true, false);

    }

    /**
     * Binds views, sets up the read-only name and wallet ID boxes, and attaches listeners; it also
     * obtains generalFunc, which setLabels and freshView need, so it must run first.
     */
    public void initViews() {
        titleTxt = findViewById(R.id.titleTxt);
        backImgView = findViewById(R.id.backImgView);
        loadingBar = findViewById(R.id.loading_wallet_history);
        errorView = findViewById(R.id.errorView);
        addMoneyTagTxt = findViewById(R.id.addMoneyTagTxt);
        balanceTxt = findViewById(R.id.yourBalTxt);
        sendMoneyTxt = findViewById(R.id.sendMoneyTxt);
        howSearchTxt = findViewById(R.id.howSearch);
        transferAmountTxt = findViewById(R.id.tfrAmountTxt);
        transferHeaderTxt = findViewById(R.id.transferMoneyHeaderTxt);
        walletIdLabelTxt = findViewById(R.id.tvWalletIDTxt);
        walletIdValueTxt = findViewById(R.id.tvWalletIDTxtV);

        userSearchCard = findViewById(R.id.cvUserSearchArea);
        userDetailCard = findViewById(R.id.cvDetailUserArea);
        amountMessageCard = findViewById(R.id.tfrAmountMessageArea);
        verificationCard = findViewById(R.id.cvEnterVerificationArea);

        userImgView = findViewById(R.id.userImgView);

        searchBox = findViewById(R.id.searchBox);
        amountBox = findViewById(R.id.amountBox);
        verificationBox = findViewById(R.id.verificaionBox);


        // Both numeric boxes get a DecimalDigitsInputFilter built with 2.
        amountBox.setFilters(new InputFilter[]
                {new DecimalDigitsInputFilter(2)});
        verificationBox.setFilters(new InputFilter[]
                {new DecimalDigitsInputFilter(2)});


        nameBox = findViewById(R.id.etNameBox);
        walletIdBox = findViewById(R.id.etWalletID);
        nameTxt = findViewById(R.id.tvName);
        walletIdTxt = findViewById(R.id.tvWalletID);
        amountLayout = findViewById(R.id.llAmountBox);

        Utils.removeInput(walletIdBox);
        walletIdBox.setHideUnderline(true);
        walletIdBox.getLabelFocusAnimator().start();

        Utils.removeInput(nameBox);
        nameBox.setHideUnderline(true);
        nameBox.getLabelFocusAnimator().start();


        userSearchLayout = findViewById(R.id.llUserSearchArea);
        userDetailLayout = findViewById(R.id.llUserDetailArea);
        buttonLayout = findViewById(R.id.llButtonArea);
        button2Layout = findViewById(R.id.llButton2);
        button3Layout = findViewById(R.id.llButton3);

        contentScrollView = findViewById(R.id.scrollView);


        primaryButton = (MButton) ((MaterialRippleLayout) findViewById(R.id.btn_type2)).getChildView();
        secondaryButton = (MButton) ((MaterialRippleLayout) findViewById(R.id.btn_type3)).getChildView();

        selectUserRadioGroup = findViewById(R.id.rdgSelectUser);


        generalFunc = MyApp.getInstance().getGeneralFun(getActContext());
        // Cached here so LowWalletBalance and the confirmation dialog can read currency and
        // balance without another request.
        userProfileJson = generalFunc.retrieveValue("User_Profile");

        backImgView.setOnClickListener(new setOnClickList());
        findViewById(R.id.viewTransactionsTxt).setOnClickListener(new setOnClickList());

        // The buttons get runtime IDs, so onClick matches them with if-comparisons; a switch case
        // needs compile-time constants such as R.id values.
        primaryButton.setId(Utils.generateViewId());
        primaryButton.setOnClickListener(new setOnClickList());
        secondaryButton.setId(Utils.generateViewId());
        secondaryButton.setOnClickListener(new setOnClickList());


        amountBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lone "." becomes "0." with the cursor after it. The setText re-enters this
                // watcher, but the length is then 2, so it does not loop.
                if (amountBox.getText().length() == 1 && amountBox.getText().toString().contains(".")) {
                    amountBox.setText("0.");
                    amountBox.setSelection(amountBox.length());
                }
            }
        });


        verificationBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same lone-dot handling as the amount box, applied to the code box.
                if (verificationBox.getText().length() == 1 && verificationBox.getText().toString().contains(".")) {
                    verificationBox.setText("0.");
                    verificationBox.setSelection(verificationBox.length());
                }
            }
        });


    }

    /**
     * Called after every non-empty response; shows button3Layout once the recipient details and
     * the verification card are both on screen.
     */
    public void updateForwardUI() {
        if (userDetailCard.getVisibility() == View.VISIBLE && verificationCard.getVisibility() == View.VISIBLE) {
            button3Layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Steps back one stage. From code entry (amount summary showing) it returns to amount entry
     * with the amount and code cleared; from amount entry it returns to the search stage.
     */
    public void updateBackwardUI() {

        if (amountMessageCard.getVisibility() == View.VISIBLE && userDetailCard.getVisibility() == View.VISIBLE) {
            amountMessageCard.setVisibility(View.GONE);
            verificationCard.setVisibility(View.GONE);
            primaryButton.setText(generalFunc.retrieveLangLBl("", "LBL_PAY"));
            button3Layout.setVisibility(View.GONE);
            verificationBox.setText("");
            amountBox.setText("");
            amountLayout.setVisibility(View.VISIBLE);
        } else if (userDetailCard.getVisibility() == View.VISIBLE) {
            freshView();
        }
    }

    /**
     * Resets to the search stage: clears all three input boxes and hides every later card.
     * Recipient fields and transfer ID are left unchanged and are overwritten by the next search
     * or transfer.
     */
    public void freshView() {

        primaryButton.setText(generalFunc.retrieveLangLBl("", "LBL_Search"));

        userSearchCard.setVisibility(View.VISIBLE);
        searchBox.setText("");
        amountBox.setText("");
        verificationBox.setText("");
        userDetailCard.setVisibility(View.GONE);
        amountLayout.setVisibility(View.GONE);
        amountMessageCard.setVisibility(View.GONE);
        verificationCard.setVisibility(View.GONE);
        button3Layout.setVisibility(View.GONE);

    }

    /**
     * Fills every visible text and caches the localized errors and templates that validation and
     * dialogs use later.
     */
    public void setLabels() {

        titleTxt.setText(generalFunc.retrieveLangLBl("", "LBL_LEFT_MENU_TRANSFER_MONEY"));
        balanceTxt.setText(generalFunc.retrieveLangLBl("", "LBL_USER_BALANCE"));
        howSearchTxt.setText(generalFunc.retrieveLangLBl("", "LBL_HOW_SEARCH_TXT"));
        walletIdLabelTxt.setText(generalFunc.retrieveLangLBl("", "LBL_YOUR_WALLET_ID") + ": ");
        searchBox.setBothText(generalFunc.retrieveLangLBl("", "LBL_ENTER_WALLET_ID"), generalFunc.retrieveLangLBl("", "LBL_ENTER_WALLET_ID"));
        amountBox.setBothText(generalFunc.retrieveLangLBl("", "LBL_TRANSFER_AMOUNT_TXT"), generalFunc.retrieveLangLBl("", "LBL_TRANSFER_AMOUNT_TXT"));
        // Numeric keyboard with a decimal point; the code box below gets the same type.
        amountBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountBox.getLabelFocusAnimator().start();
        verificationBox.setBothText(generalFunc.retrieveLangLBl("", "LBL_ENTER_VERIFICATION_CODE"), generalFunc.retrieveLangLBl("", "LBL_ENTER_VERIFICATION_CODE"));
        verificationBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        verificationBox.getLabelFocusAnimator().start();
        verificationInvalidMsg = generalFunc.retrieveLangLBl("", "LBL_VERIFICATION_CODE_INVALID");
        transferHeaderTxt.setText(generalFunc.retrieveLangLBl("", "LBL_TRANSFER_MONEY_TO"));
        primaryButton.setText(generalFunc.retrieveLangLBl("", "LBL_Search"));

        addMoneyTagTxt.setText(generalFunc.retrieveLangLBl("", "LBL_ADD_MONEY_TXT1"));
        this.requiredFieldError = generalFunc.retrieveLangLBl("", "LBL_FEILD_REQUIRD_ERROR_TXT");
        this.nonZeroError = generalFunc.retrieveLangLBl("", "LBL_REQUIRED_NON_ZERO_NUMBER");
        sendMoneyTxt.setText(generalFunc.retrieveLangLBl("", "LBL_SEND_MONEY"));
        confirmationTemplate = generalFunc.retrieveLangLBl("", "LBL_TRANSFER_CONFIRMATION");
        secondaryButton.setText(generalFunc.retrieveLangLBl("", "LBL_RESEND_CODE_TXT"));
        nameBox.setBothText(generalFunc.retrieveLangLBl("", "LBL_NAME_TXT"));
        walletIdBox.setBothText(generalFunc.retrieveLangLBl("", "LBL_WALLET_ID_TXT"));


    }

    /**
     * Validates the search box before a Search request: it must be non-empty, contain no spaces,
     * and differ from the user's own wallet ID.
     */
    public void checkValues() {

        Utils.hideKeyboard(getActContext());

        boolean isValid = true;

        String noSpaceMsg =  generalFunc.retrieveLangLBl("", "LBL_NO_WHITE_SPACE");
        String noTransferToSelfMsg =  generalFunc.retrieveLangLBl("", "LBL_CANT_TRANSFER_OWN_WALLET");

        if (Utils.checkText(searchBox)) {
            if(Utils.getText(searchBox).contains(" ")){
                isValid = Utils.setErrorFields(searchBox, noSpaceMsg);
            }
            else {
                // Case is ignored, so the user's own ID typed in other letter case is still
                // rejected.
                if(Utils.getText(searchBox).equalsIgnoreCase(walletUniqueId)) {
                    isValid = Utils.setErrorFields(searchBox, noTransferToSelfMsg);
                }
            }

        } else {
            isValid = Utils.setErrorFields(searchBox, requiredFieldError);
        }



        // Each failed check above sends its message to Utils.setErrorFields and stores the
        // returned value in isValid; this check decides whether the request goes out.
        if (!isValid) {
            return;
        }

        // showLoader true, skipDetailSearchLoad false, so SearchValue and action "Search" are
        // sent, and the response fills the recipient card.
        actionType = "Search";
        CreateWalletTransfer(true, false, false);
    }

    /**
     * Requires a non-empty amount that parses above zero before the balance check. For example
     * "0." parses to 0.0 and gets the non-zero error, while an empty box gets the required-field
     * error.
     */
    public void checkEnterAmount() {

        Utils.hideKeyboard(getActContext());

        boolean isValid = true;

        Double amount = 0.00;
        if (Utils.checkText(amountBox)) {
            // Text that cannot be parsed falls back to 0.00 and so fails the non-zero check.
            amount = GeneralFunctions.parseDoubleValue(0.00, Utils.getText(amountBox));
        }

        if (Utils.checkText(amountBox)) {
            if (!(amount > 0.00)) {
                isValid = Utils.setErrorFields(amountBox, nonZeroError);
            }
        }
        else {
            isValid = Utils.setErrorFields(amountBox, requiredFieldError);
        }

        if (!isValid) {
            return;
        }

        LowWalletBalance();
    }


    public void closeLoader() {
        if (loadingBar.getVisibility() == View.VISIBLE) {
            loadingBar.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the no-internet error view in place of the content; the retry listener does nothing.
     */
    public void generateErrorView() {

        closeLoader();

        generalFunc.generateErrorView(errorView, "", "LBL_NO_INTERNET_TXT");

        if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setVisibility(View.VISIBLE);
            contentScrollView.setVisibility(View.GONE);
        }

        errorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
            }
        });
    }


    /**
     * Builds and sends the one transfer API request. verification picks VerifyTransfer over
     * CreateWalletTransfer, skipDetailSearchLoad omits the search and amount fields and skips the
     * stage branches, and showLoader goes to ExecuteWebServerUrl.
     */
    public void CreateWalletTransfer(boolean showLoader, boolean skipDetailSearchLoad, boolean verification) {

        // A new request clears any earlier error view so the content can show again.
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
            contentScrollView.setVisibility(View.VISIBLE);
        }

        // The full-screen loading bar is used only when showLoader is false, which is the initial
        // load and the reload after a completed transfer.
        if (loadingBar.getVisibility() != View.VISIBLE && !showLoader) {
            loadingBar.setVisibility(View.VISIBLE);
            contentScrollView.setVisibility(View.GONE);
        }

        final HashMap<String, String> parameterMap = new HashMap<String, String>();

        // VerifyTransfer also carries the code typed by the user and the transfer ID from the
        // earlier Transfer response.
        if (!verification) {
            parameterMap.put("type", "CreateWalletTransfer");
        } else {
            parameterMap.put("type", "VerifyTransfer");
            parameterMap.put("veri_code", verificationCode);
            parameterMap.put("iWalletTransferId", this.walletTransferId);
        }
        parameterMap.put("iMemberId", generalFunc.getMemberId());
        parameterMap.put("UserType", "Driver");

        // Search, Transfer and verify calls all send the search text and actionType. Recipient and
        // amount are added only when the amount box has text, which is true from the Transfer
        // request onward because the amount stays in the hidden box.
        if (!skipDetailSearchLoad) {
            parameterMap.put("SearchValue", Utils.getText(searchBox));
            parameterMap.put("action", actionType);


            if (Utils.checkText(amountBox)) {
                parameterMap.put("fAmount", Utils.getText(amountBox));
                parameterMap.put("ToMemberId", toMemberId);
                parameterMap.put("ToUserType", toUserType);
            }

        }

        // A resend passes skipDetailSearchLoad true, so this block supplies the action, transfer
        // ID and amount itself; no recipient fields are sent.
        if (isResendingCode) {
            parameterMap.put("action", "Transfer");
            parameterMap.put("iWalletTransferId", walletTransferId);
            parameterMap.put("fAmount", Utils.getText(amountBox));
        }


        ExecuteWebServerUrl exeWeb = new ExecuteWebServerUrl(getActContext(), parameterMap);
        exeWeb.setLoaderConfig(getActContext(), showLoader, generalFunc);
        exeWeb.setDataResponseListener(new ExecuteWebServerUrl.SetDataResponse() {
            @Override
            public void setResponse(String responseString) {

                // Only a non-empty response updates the UI. Otherwise the error view appears only
                // for calls made without showLoader.
                if (responseString != null && !responseString.equals("")) {

                    closeLoader();
                    contentScrollView.setVisibility(View.VISIBLE);

                    updateForwardUI();

                    // Every response carries the current balance and own wallet ID, so these
                    // labels refresh after each stage.
                    String userAvailableBalance = generalFunc.getJsonValue("user_available_balance", responseString);
                    MTextView yourBalTxt = findViewById(R.id.yourBalTxt);
                    yourBalTxt.setText(generalFunc.retrieveLangLBl("", "LBL_USER_BALANCE"));
                    ((MTextView) findViewById(R.id.walletamountTxt)).setText(generalFunc.convertNumberWithRTL(userAvailableBalance));

                    walletUniqueId = generalFunc.getJsonValue("vWalletUniqueId", responseString);

                    walletIdValueTxt.setText(walletUniqueId);

                    // A resend gets a new transfer ID, which replaces the stored one so the next
                    // verification uses it.
                    if (isResendingCode) {
                        walletTransferId = generalFunc.getJsonValue("iWalletTransferId", responseString);
                        isResendingCode = false;
                    }

                    if (!skipDetailSearchLoad) {

                        // A Transfer response has three outcomes: a rejected code, a completed
                        // verification, or a new transfer ID from the first Transfer request.
                        if (actionType.equalsIgnoreCase("Transfer")) {

                            // The server signals a wrong code by returning that label key in
                            // message1; the screen stays at code entry.
                            if (verification && generalFunc.getJsonValue("message1", responseString).equals("LBL_VERIFICATION_CODE_INVALID")) {
                                Utils.setErrorFields(verificationBox, verificationInvalidMsg);
                            } else if (verification) {

                                // The updated profile arrives under the message key and is stored
                                // as User_Profile; the OK handler then reads it into
                                // userProfileJson so later balance checks use it.
                                generalFunc.storeData("User_Profile", generalFunc.getJsonValue(Utils.message_str, responseString));
                                String message = generalFunc.getJsonValue("message1", responseString);

                                GenerateAlertBox generateAlert = new GenerateAlertBox(getActContext());
                                generateAlert.setCancelable(false);
                                generateAlert.setBtnClickList(btn_id -> {

                                    // Button 1 is the only button set here; it reloads balance
                                    // with the full-screen loader and returns to the search stage.
                                    if (btn_id == 1) {
                                        userProfileJson = generalFunc.retrieveValue("User_Profile");
                                        CreateWalletTransfer(false, true, false);
                                        freshView();

                                    }
                                });
                                generateAlert.setContentMessage("", generalFunc.retrieveLangLBl("", message));
                                generateAlert.setPositiveBtn(generalFunc.retrieveLangLBl("", "LBL_BTN_OK_TXT"));
                                generateAlert.showAlertBox();

                            } else {
                                // First Transfer request, sent from the confirmation dialog; its
                                // transfer ID is needed by VerifyTransfer and by a resend.
                                walletTransferId = generalFunc.getJsonValue("iWalletTransferId", responseString);
                            }
                        }


                        if (actionType.equalsIgnoreCase("Search")) {

                            String eMemberFound = generalFunc.getJsonValue("eMemberFound", responseString);

                            // "No" means no wallet matched; the search box is cleared and the
                            // stage stays on search.
                            if (eMemberFound.equalsIgnoreCase("No")) {
                                generalFunc.showGeneralMessage("", generalFunc.retrieveLangLBl("", "LBL_USER_NOT_FOUND"));
                                searchBox.setText("");
                            } else {

                                JSONObject memberObj = generalFunc.getJsonObject("MemberDetail", responseString);
                                String vImage = generalFunc.getJsonValueStr("vImage", memberObj);
                                // A blank image value becomes null rather than an empty path, so
                                // Picasso shows the placeholder.
                                Picasso.with(getActContext()).load(Utils.checkText(vImage) ? vImage : null).placeholder(R.mipmap.ic_no_pic_user)
                                        .error(R.mipmap.ic_no_pic_user)
                                        .into(userImgView);

                                // Saved for the Transfer request and the confirmation text.
                                recipientName = generalFunc.getJsonValueStr("Name", memberObj);
                                toMemberId = generalFunc.getJsonValueStr("ToMemberId", memberObj);
                                toUserType = generalFunc.getJsonValueStr("ToUserType", memberObj);

                                nameTxt.setText(generalFunc.getJsonValueStr("Name", memberObj));
                                walletIdTxt.setText(generalFunc.retrieveLangLBl("", "LBL_WALLET_ID_TXT") + " " + generalFunc.getJsonValueStr("vWalletUniqueId", memberObj));
                                showUserDetails();
                            }
                        }

                    }

                }
                else {
                    if (!showLoader) {
                        generateErrorView();
                    }
                }
                isBusy = false;

            }
        });
        exeWeb.execute();
    }

    /**
     * Moves from search to amount entry: hides the search card, shows recipient and amount, and
     * relabels the primary button.
     */
    private void showUserDetails() {
        userSearchCard.setVisibility(View.GONE);
        userDetailCard.setVisibility(View.VISIBLE);
        amountLayout.setVisibility(View.VISIBLE);
        primaryButton.setText(generalFunc.retrieveLangLBl("", "LBL_PAY"));
    }

    /**
     * Compares the amount with the balance in the stored profile. Both strings lose currency code,
     * symbol and commas before parsing; for example "$1,250.50" with symbol "$" becomes "1250.50",
     * or 1250.5. If anything throws, neither dialog appears.
     */
    public void LowWalletBalance() {
        try {

            String currencyCode = generalFunc.getJsonValue("vCurrencyDriver", userProfileJson);
            String currencySymbol = generalFunc.getJsonValue("CurrencySymbol", userProfileJson);

            String balanceCurrent = generalFunc.convertNumberWithRTL(generalFunc.getJsonValue("user_available_balance", userProfileJson));
            balanceCurrent = balanceCurrent.replace(currencyCode, "");
            balanceCurrent = balanceCurrent.replace(currencySymbol, "");
            balanceCurrent = balanceCurrent.replace(",", "");
            balanceCurrent = balanceCurrent.replace(",", "");
            // An unparseable balance becomes 0.0, so any positive amount then counts as too large.
            Double userWalletBalance = GeneralFunctions.parseDoubleValue(0.0, balanceCurrent);

            String pay = generalFunc.convertNumberWithRTL(Utils.getText(amountBox));

            pay = pay.replace(currencyCode, "");
            pay = pay.replace(currencySymbol, "");
            pay = pay.replace(",", "");
            pay = pay.replace(",", "");
            Double payAmount = 0.0;
            if (Utils.checkText(pay)) {
                payAmount = GeneralFunctions.parseDoubleValue(0.0, pay);

            }

            // Only a positive amount above the balance is blocked; an equal amount goes on to
            // confirmation.
            if (payAmount > 0.0 && userWalletBalance < payAmount) {
                GenerateAlertBox alertBox = new GenerateAlertBox(getActContext());
                String message = generalFunc.retrieveLangLBl("", "LBL_LOW_WALLET_BALANCE_TXT");

                // The label may hold HTML; it is reduced to plain text, using the flags overload
                // on Android N and later and the one-argument form before that.
                alertBox.setContentMessage("", Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY).toString() : Html.fromHtml(message).toString());
                alertBox.setPositiveBtn(generalFunc.retrieveLangLBl("Ok", "LBL_OK"));
                alertBox.showAlertBox();
                return;
            } else {
                buildTransferPaymentMessage();
            }

        } catch (Exception e) {

        }

    }

    /**
     * Asks the user to confirm amount and recipient. A yes moves to the code stage and sends the
     * Transfer request that creates the transfer ID.
     */
    public void buildTransferPaymentMessage() {

        GenerateAlertBox transferPaymentGenerateAlert = new GenerateAlertBox(getActContext());
        transferPaymentGenerateAlert.setCancelable(false);
        transferPaymentGenerateAlert.setBtnClickList(btn_id -> {
            // Button 0 is the negative (No) button; it closes the dialog and leaves the amount
            // stage as it was.
            if (btn_id == 0) {
                transferPaymentGenerateAlert.closeAlertBox();
            } else {
                transferPaymentGenerateAlert.closeAlertBox();
                // The amount box is hidden but keeps its text, so later Transfer and verify
                // requests still send fAmount.
                amountLayout.setVisibility(View.GONE);
                amountMessageCard.setVisibility(View.VISIBLE);
                transferAmountTxt.setText(generalFunc.retrieveLangLBl("", "LBL_YOU_ARE_TRANSFER") + " " +
                        generalFunc.getJsonValue("CurrencySymbol", userProfileJson) + Utils.getText(amountBox));
                verificationCard.setVisibility(View.VISIBLE);
                actionType = "Transfer";
                primaryButton.setText(generalFunc.retrieveLangLBl("Submit", "LBL_SUBMIT_TXT"));
                // showLoader true and skipDetailSearchLoad false, with actionType now "Transfer",
                // so the amount and recipient go to the server and the response supplies
                // walletTransferId.
                CreateWalletTransfer(true,false,false);
            }
        });

        // The confirmation label holds three parts separated by "####"
        String[] messages = confirmationTemplate.split("####");

        // The template needs at least two separators; fewer would leave messages[1] or messages[2]
        // out of range.
        String startMessage = messages[0];
        String middleMessage = messages[1];
        String lastMessage = messages[2];

        // The symbol comes from the stored profile and the amount is the raw typed text, so "50"
        // shows with the profile's symbol in front.
        String amount = generalFunc.getJsonValue("CurrencySymbol", userProfileJson) + Utils.getText(amountBox);

        // With parts "Send ", " to ", "?", amount "$50" and the recipient's name, the dialog reads
        // "Send $50 to <name>?".
        transferPaymentGenerateAlert.setContentMessage("", startMessage + amount + middleMessage + recipientName + lastMessage);
        transferPaymentGenerateAlert.setPositiveBtn(generalFunc.retrieveLangLBl("", "LBL_YES"));
        transferPaymentGenerateAlert.setNegativeBtn(generalFunc.retrieveLangLBl("", "LBL_NO"));
        transferPaymentGenerateAlert.showAlertBox();

    }

    /**
     * Back leaves the screen only from the search stage; from any later stage it steps back one
     * stage.
     */
    @Override
    public void onBackPressed() {
        if (userSearchCard.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            updateBackwardUI();
        }
    }


    /**
     * Shared click handler for the back icon, transaction history link and both action buttons.
     */
    public class setOnClickList implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The primary button's action depends on the visible stage: search, amount entry, then
            // code entry.
            if (v.getId() == primaryButton.getId()) {
                if (userSearchCard.getVisibility() == View.VISIBLE) {
                    checkValues();
                } else if (userDetailCard.getVisibility() == View.VISIBLE && amountLayout.getVisibility() == View.VISIBLE) {
                    checkEnterAmount();
                } else if (userDetailCard.getVisibility() == View.VISIBLE && verificationCard.getVisibility() == View.VISIBLE) {

                    boolean isValid = true;
                    if (Utils.checkText(verificationBox)) {

                        verificationCode = Utils.getText(verificationBox);
                    } else {
                        isValid = Utils.setErrorFields(verificationBox, requiredFieldError);
                    }

                    if (!isValid) {
                        return;
                    }

                    // verification true sends VerifyTransfer with the code just read; actionType
                    // is still "Transfer", so the Transfer branch handles the reply.
                    CreateWalletTransfer(true, false, true);
                }

            } else if (v.getId() == secondaryButton.getId()) {
                // Resend reuses the Transfer action with the stored transfer ID and amount, and
                // clears the old code.
                isResendingCode = true;
                actionType = "Transfer";
                verificationBox.setText("");
                CreateWalletTransfer(true,true,false);

            }
            // The static views are matched here by their layout IDs; the generated button IDs are
            // handled above.
            switch (v.getId()) {
                case R.id.backImgView:
                    onBackPressed();
                    break;
                case R.id.viewTransactionsTxt:
                    new StartActProcess(getActContext()).startAct(MyWalletHistoryActivity.class);
                    break;

            }
        }
    }


    public Context getActContext() {
        return TransferWalletMoneyActivityNewOne.this;
    }

}
