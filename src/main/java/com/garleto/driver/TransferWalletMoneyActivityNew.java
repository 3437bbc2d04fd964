/*
 * Runs a driver's wallet-to-wallet transfer as a step-by-step screen: find a recipient by wallet
 * ID, enter an amount, confirm it, then submit a verification code. The current step is held only
 * in which cards are visible, so the primary button handler and the back handler both read card
 * visibility to decide what to do next. Every server call goes through CreateWalletTransfer, with
 * flags and the shared searchAction field choosing the request type and how the response is
 * handled. Fields carry values between calls: the search response fills toMemberId and toUserType,
 * and the Transfer response fills walletTransferId, which VerifyTransfer then needs.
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

public class TransferWalletMoneyActivityNew extends AppCompatActivity {

    MTextView titleTxt;
    ImageView backImgView;

    ProgressBar loadingProgress;
    ErrorView errorView;

    private ScrollView scrollView;

    public GeneralFunctions generalFunc;

    private MTextView addMoneyTagTxt;
    private MButton primaryButton;
    /**
     * Localized error texts, filled in setLabels and reused by the validation methods, so
     * setLabels must run before any validation.
     */
    String requiredFieldError = "";
    String nonZeroError = "";
    /**
     * Cached profile JSON, read in initViews and read again after a verified transfer;
     * LowWalletBalance takes the balance and currency from here, not from the latest server
     * response.
     */
    String userProfileJson="";
    boolean requestInProgress=false;
    AlertDialog alertDialog = null;
    private MTextView balanceTxt,sendMoneyTxt;
    MTextView tfrAmountTxt;

    // search box Data
    MTextView howSearchTxt,transferHeaderTxt,walletIdLabelTxt,walletIdValueTxt;
    /* Search Other Wallet */
    MaterialEditText searchBox, amountBox,verificationBox;
    private MButton resendButton;
    /* User Wallet detail*/
    SelectableRoundedImageView userImgView;
    /* To wallet detail */
    MaterialEditText nameBox, walletIdBox;
    /*CardView*/
    CardView userSearchCard,userDetailCard,enterAmountCard,amountMessageCard, verificationCard;
    LinearLayout userSearchLayout, userDetailLayout, buttonLayout,button2Layout,button3Layout;
    RadioGroup userRadioGroup;

    private String invalidCodeError = "";
    /**
     * Either "Search" or "Transfer"; sent as the request action and used to pick which branch of
     * the response handler runs.
     */
    private String searchAction="";
    /**
     * Copied from verificationBox on submit and sent as veri_code with the VerifyTransfer request.
     */
    private String verificationCode = "";
    /**
     * Set from the Transfer response or a resend response; VerifyTransfer sends it back so the
     * server knows which pending transfer the code belongs to.
     */
    private String walletTransferId = "";
    /**
     * Recipient identifiers taken from the search response's MemberDetail; sent along with fAmount
     * once an amount is entered.
     */
    private String toMemberId = "";
    private String toUserType = "";
    /**
     * The driver's own wallet ID, refreshed from every response; checkValues refuses a search for
     * it.
     */
    private String walletUniqueId="";
    private String recipientName="";
    /**
     * Localized template cut into three pieces on "####" by buildTransferPaymentMessage.
     */
    private String confirmationMessage = "";
    /**
     * Set by the resend button; it forces action Transfer in the request and is cleared once the
     * response has taken the new transfer ID.
     */
    private boolean isResendingCode = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_wallet_money_new);

        // initViews must run first, because it creates generalFunc, which setLabels and freshView
        // use.
        initViews();
        setLabels(); // Setting the label
        freshView(); // Initial page drawing
        // showLoader false shows the inline progress bar and hides the content;
        // skipDetailSearchLoad true sends no search or amount fields, so the response only fills
        // the balance and own wallet ID.
        CreateWalletTransfer(false,true,false); // Fetching wallet details
    }

    public void initViews() {

        titleTxt = findViewById(R.id.titleTxt);
        backImgView = findViewById(R.id.backImgView);

        loadingProgress = findViewById(R.id.loading_wallet_history);
        errorView = findViewById(R.id.errorView);

        addMoneyTagTxt = findViewById(R.id.addMoneyTagTxt);

        balanceTxt = findViewById(R.id.yourBalTxt);

        sendMoneyTxt = findViewById(R.id.sendMoneyTxt);

//        searchBox data
        howSearchTxt = findViewById(R.id.howSearch);
        tfrAmountTxt = findViewById(R.id.tfrAmountTxt);
        transferHeaderTxt = findViewById(R.id.transferMoneyHeaderTxt);
        walletIdLabelTxt = findViewById(R.id.tvWalletIDTxt);
        walletIdValueTxt = findViewById(R.id.tvWalletIDTxtV);

//        <CardView>
        userSearchCard = findViewById(R.id.cvUserSearchArea);
        userDetailCard = findViewById(R.id.cvDetailUserArea);
        enterAmountCard = findViewById(R.id.cvEnterAmountArea);
        amountMessageCard = findViewById(R.id.tfrAmountMessageArea);
        verificationCard = findViewById(R.id.cvEnterVerificationArea);
//        </CardView>
        userImgView = findViewById(R.id.userImgView);
        searchBox = findViewById(R.id.searchBox);
        amountBox = findViewById(R.id.amountBox);
        verificationBox = findViewById(R.id.verificaionBox);
        amountBox.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        verificationBox.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        nameBox = findViewById(R.id.etNameBox);
        walletIdBox = findViewById(R.id.etWalletID);

        // The name and wallet ID boxes only display the recipient found by a search; they are
        // filled from the response, not typed.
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
        scrollView = findViewById(R.id.scrollView);

//        <User-Action-Layout>
        primaryButton = (MButton) ((MaterialRippleLayout) findViewById(R.id.btn_type2)).getChildView();
        resendButton = (MButton) ((MaterialRippleLayout) findViewById(R.id.btn_type3)).getChildView();
//        </User-Action-Layout>

        userRadioGroup = findViewById(R.id.rdgSelectUser);

        generalFunc = MyApp.getInstance().getGeneralFun(getActContext());
        userProfileJson = generalFunc.retrieveValue("User_Profile");

        backImgView.setOnClickListener(new setOnClickList());
        findViewById(R.id.viewTransactionsTxt).setOnClickListener(new setOnClickList());
        // Both buttons get generated IDs so the shared click listener can tell them apart by
        // comparing view.getId() with each button's ID.
        primaryButton.setId(Utils.generateViewId());
        primaryButton.setOnClickListener(new setOnClickList());
        resendButton.setId(Utils.generateViewId());
        resendButton.setOnClickListener(new setOnClickList());

        /* Prefixing a leading decimal point with 0 */
        amountBox.addTextChangedListener( new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // A lone "." becomes "0." with the cursor at the end; the setText call fires this
            // method again, but the text is now two characters long, so it does not repeat.
            public void afterTextChanged(Editable s) {
                if (amountBox.getText().length() == 1 && amountBox.getText().toString().contains(".")) {
                    amountBox.setText("0.");
                    amountBox.setSelection(amountBox.length());
                }
            }
        });

        verificationBox.addTextChangedListener( new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (verificationBox.getText().length() == 1 && verificationBox.getText().toString().contains(".")) {
                    verificationBox.setText("0.");
                    verificationBox.setSelection(verificationBox.length());
                }

            }
        });
    }

    /**
     * Called after every successful response; the resend row appears only once the verification
     * step is showing, which is after the Transfer request has been answered.
     */
    public void updateForwardUI(){
        if(userDetailCard.getVisibility() == View.VISIBLE && verificationCard.getVisibility() == View.VISIBLE){
            button3Layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves back one step. From the verification step it returns to amount entry and clears both
     * the code and the amount. From the amount step it falls back to the search step through
     * freshView.
     */
    public void updateBackwardUI(){
        if(amountMessageCard.getVisibility() == View.VISIBLE && userDetailCard.getVisibility() == View.VISIBLE){
            amountMessageCard.setVisibility(View.GONE);
            verificationCard.setVisibility(View.GONE);
            primaryButton.setText(generalFunc.retrieveLangLBl("","LBL_PAY"));
            button3Layout.setVisibility(View.GONE);
            verificationBox.setText("");
            amountBox.setText("");
            enterAmountCard.setVisibility(View.VISIBLE);
        }else if(userDetailCard.getVisibility() == View.VISIBLE && enterAmountCard.getVisibility() == View.VISIBLE){
            freshView();
        }
    }

    /**
     * Resets to the search step: only the search card is shown, all three inputs are cleared and
     * the button reads Search. The recipient fields are left alone and are overwritten by the next
     * search.
     */
    public void freshView(){
        primaryButton.setText(generalFunc.retrieveLangLBl("","LBL_Search"));
        userSearchCard.setVisibility(View.VISIBLE);
        searchBox.setText("");
        amountBox.setText("");
        verificationBox.setText("");
        userDetailCard.setVisibility(View.GONE);
        enterAmountCard.setVisibility(View.GONE);
        amountMessageCard.setVisibility(View.GONE);
        verificationCard.setVisibility(View.GONE);
        button3Layout.setVisibility(View.GONE);
    }

    /**
     * Besides setting visible texts, this stores several labels in fields for later use in errors
     * and the confirmation message.
     */
    public void setLabels(){

        titleTxt.setText(generalFunc.retrieveLangLBl("","LBL_LEFT_MENU_TRANSFER_MONEY"));
        balanceTxt.setText(generalFunc.retrieveLangLBl("", "LBL_USER_BALANCE"));
        howSearchTxt.setText(generalFunc.retrieveLangLBl("", "LBL_HOW_SEARCH_TXT"));
        walletIdLabelTxt.setText(generalFunc.retrieveLangLBl("","LBL_YOUR_WALLET_ID"));
        searchBox.setBothText(generalFunc.retrieveLangLBl("", "LBL_ENTER_WALLET_ID"), generalFunc.retrieveLangLBl("", "LBL_ENTER_WALLET_ID"));
        amountBox.setBothText(generalFunc.retrieveLangLBl("", "LBL_TRANSFER_AMOUNT_TXT"), generalFunc.retrieveLangLBl("", "LBL_TRANSFER_AMOUNT_TXT"));
        amountBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountBox.getLabelFocusAnimator().start();
        verificationBox.setBothText(generalFunc.retrieveLangLBl("","LBL_ENTER_VERIFICATION_CODE"),generalFunc.retrieveLangLBl("","LBL_ENTER_VERIFICATION_CODE"));
        verificationBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        verificationBox.getLabelFocusAnimator().start();
        invalidCodeError = generalFunc.retrieveLangLBl("", "LBL_VERIFICATION_CODE_INVALID");
        transferHeaderTxt.setText(generalFunc.retrieveLangLBl("","LBL_TRANSFER_MONEY_TO"));
        primaryButton.setText(generalFunc.retrieveLangLBl("","LBL_Search"));
        addMoneyTagTxt.setText(generalFunc.retrieveLangLBl("", "LBL_ADD_MONEY_TXT1"));
        requiredFieldError = generalFunc.retrieveLangLBl("","LBL_FEILD_REQUIRD_ERROR_TXT");
        nonZeroError = generalFunc.retrieveLangLBl("","LBL_REQUIRED_NON_ZERO_NUMBER");
        sendMoneyTxt.setText(generalFunc.retrieveLangLBl("","LBL_SEND_MONEY"));
        confirmationMessage = generalFunc.retrieveLangLBl("","LBL_TRANSFER_CONFIRMATION");
        resendButton.setText(generalFunc.retrieveLangLBl("","LBL_RESEND_CODE_TXT"));

        nameBox.setBothText(generalFunc.retrieveLangLBl("","LBL_NAME_TXT"));
        walletIdBox.setBothText(generalFunc.retrieveLangLBl("","LBL_WALLET_ID_TXT"));


    }

    /**
     * Checks the search text in order (present, no spaces, not the driver's own wallet ID,
     * ignoring case) and reports only the first rule that fails before sending a Search request.
     */
    public void checkValues() {

        Utils.hideKeyboard(getActContext());
        boolean cancel = false;
        String NoWhiteSpaceError = generalFunc.retrieveLangLBl("", "LBL_NO_WHITE_SPACE");
        String cantTransferOwnAccountError = generalFunc.retrieveLangLBl("","LBL_CANT_TRANSFER_OWN_WALLET");

        if (!Utils.checkText(searchBox)) {
            cancel = !Utils.setErrorFields(searchBox, requiredFieldError);
        } else if (Utils.getText(searchBox).contains(" ")) {
            cancel = !Utils.setErrorFields(searchBox, NoWhiteSpaceError);
        } else if(Utils.getText(searchBox).equalsIgnoreCase(walletUniqueId)) {
            cancel = !Utils.setErrorFields(searchBox, cantTransferOwnAccountError);
        }

        if (cancel) {
            return;
        }

        // showLoader true means the inline progress bar and scroll view stay as they are; the
        // loader is configured on the request instead.
        searchAction = "Search";
        CreateWalletTransfer(true,false,false);

    }

    /**
     * Parses the amount with 0.0 as the fallback, so an empty box gets the required-field error,
     * and something like "0.00" parses to 0 and gets the non-zero error.
     */
    public void checkEnterAmount(){
        Utils.hideKeyboard(getActContext());
        boolean cancel = false;
        Double enterAmount = 0.00;

        if (Utils.checkText(amountBox)) {
            enterAmount = GeneralFunctions.parseDoubleValue(0.0, Utils.getText(amountBox));
        }

        if (!Utils.checkText(amountBox)) {
            cancel = !Utils.setErrorFields(amountBox, requiredFieldError);
        } else if (!(enterAmount > 0)) {
            cancel = !Utils.setErrorFields(amountBox, nonZeroError);
        }

        if (cancel) {
            return;
        }

        // The balance check decides between a low-balance alert and the confirmation dialog.
        LowWalletBalance();
    }

    public void closeLoader() {
        if (loadingProgress.getVisibility() == View.VISIBLE) {
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the content with the no-internet error view; the next CreateWalletTransfer call
     * swaps the content back in.
     */
    public void generateErrorView() {

        closeLoader();

        generalFunc.generateErrorView(errorView, "", "LBL_NO_INTERNET_TXT");

        if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
        errorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
            }
        });
    }

    /**
     * Single entry point for all server calls. showLoader false uses the inline progress bar and
     * allows the error view on an empty response. skipDetailSearchLoad true leaves out the search
     * and amount fields and skips the search/transfer response handling. isVerify switches the
     * type to VerifyTransfer.
     */
    public void CreateWalletTransfer(final boolean showLoader,final boolean skipDetailSearchLoad,final boolean isVerify)
    {
        if(errorView.getVisibility() == View.VISIBLE)
        {
            errorView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);

        }
        if (loadingProgress.getVisibility() != View.VISIBLE && !showLoader) {
            loadingProgress.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
        HashMap<String, String> parameters = new HashMap<>();

        // VerifyTransfer also needs the code and the pending transfer ID; every other call uses
        // the CreateWalletTransfer type.
        if (!isVerify ) {
            parameters.put("type", "CreateWalletTransfer");
        } else if (isVerify)  {
            // Verification process
            parameters.put("type", "VerifyTransfer");
            parameters.put("veri_code", verificationCode);
            parameters.put("iWalletTransferId", walletTransferId);
        }

        parameters.put("iMemberId", generalFunc.getMemberId());
        parameters.put("UserType", "Driver");

        // Search action and Transfer Action require this flag not in resend action
        if(!skipDetailSearchLoad){
            parameters.put("SearchValue",Utils.getText(searchBox));
            parameters.put("action",searchAction);
            if(Utils.checkText(amountBox)){
                parameters.put("fAmount",Utils.getText(amountBox));
                parameters.put("ToMemberId",toMemberId);
                parameters.put("ToUserType",toUserType);
            }
        }

        // A resend call passes skipDetailSearchLoad true, so this is the only action it sends,
        // paired with the current transfer ID.
        if(isResendingCode){
            parameters.put("action","Transfer");
            parameters.put("iWalletTransferId",walletTransferId);
        }

        ExecuteWebServerUrl exeWebServerUrl = new ExecuteWebServerUrl(getActContext(), parameters);
        exeWebServerUrl.setLoaderConfig(getActContext(), showLoader, generalFunc);

        exeWebServerUrl.setDataResponseListener(new ExecuteWebServerUrl.SetDataResponse() {
            @Override
            public void setResponse(String responseString) {
                // Any non-empty response counts as success; null or empty leads to the error view,
                // but only for inline-loader calls.
                if (responseString != null && !responseString.equals("")) {
                    closeLoader();
                    scrollView.setVisibility(View.VISIBLE);
                    updateForwardUI(); // Updating the CardView Visibility
                    // The balance and own wallet ID are refreshed from every successful response,
                    // whatever the request type.
                    String userAvailableBalance = generalFunc.getJsonValue("user_available_balance",responseString); // Current Wallet money

                    MTextView yourBalTxt = findViewById(R.id.yourBalTxt);
                    yourBalTxt.setText(generalFunc.retrieveLangLBl("", "LBL_USER_BALANCE")); // Specifying that it is you balance
                    MTextView walletAmountTxt = findViewById(R.id.walletamountTxt);
                    walletAmountTxt.setText(generalFunc.convertNumberWithRTL(userAvailableBalance)); //Setting wallet amount

                    walletUniqueId = generalFunc.getJsonValue("vWalletUniqueId",responseString); // Own wallet unique id
                    walletIdValueTxt.setText(walletUniqueId); // Setting Up wallet unique id

                    // A resend skips the Transfer branch below because skipDetailSearchLoad is
                    // true, so the new transfer ID has to be taken here or the next verify would
                    // send the old one.
                    if(isResendingCode){
                        walletTransferId = generalFunc.getJsonValue("iWalletTransferId",responseString);
                        isResendingCode = false;
                    }

                    if(!skipDetailSearchLoad){

                        // Three cases. If a verify call gets LBL_VERIFICATION_CODE_INVALID as
                        // message1, the error is shown on the code box. If a verify call succeeds,
                        // the updated profile from the message field is stored and the translated
                        // message1 is shown. If it is the first Transfer call, only the transfer
                        // ID is stored.
                        if (searchAction.equalsIgnoreCase("Transfer")) {

                            if (isVerify && generalFunc.getJsonValue("message1",responseString).equals("LBL_VERIFICATION_CODE_INVALID")) {
                                Utils.setErrorFields(verificationBox, invalidCodeError); // The server refused the code
                            } else if (isVerify) {
                                // Transfer verified, storing the updated profile
                                generalFunc.storeData("User_Profile",generalFunc.getJsonValue(Utils.message_str,responseString));
                                String msgCode = generalFunc.getJsonValue("message1",responseString);
                                String responseStringAlert = generalFunc.retrieveLangLBl("", msgCode);

                                GenerateAlertBox alertBox = new GenerateAlertBox(getActContext());
                                alertBox.setCancelable(false);
                                alertBox.setBtnClickList(btn_id -> {
                                    onAlertButtonClick(btn_id);
                                });

                                alertBox.setContentMessage("", responseStringAlert);
                                alertBox.setPositiveBtn(generalFunc.retrieveLangLBl("", "LBL_BTN_OK_TXT"));
                                alertBox.showAlertBox();

                            } else {
                                walletTransferId = generalFunc.getJsonValue("iWalletTransferId", responseString);

                            }

                        }

                        // If eMemberFound is "No", a not-found message is shown. Otherwise the
                        // recipient details from MemberDetail are filled in and the screen moves
                        // to the amount step.
                        if (searchAction.equalsIgnoreCase("Search")) {
                            if (generalFunc.getJsonValue("eMemberFound",responseString).equalsIgnoreCase("No")) {
                                generalFunc.showGeneralMessage("", generalFunc.retrieveLangLBl("", "LBL_USER_NOT_FOUND"));
                                walletIdBox.setText("");
                            } else {
                                JSONObject jsonObject = generalFunc.getJsonObject("MemberDetail",responseString);
                                String vImage = generalFunc.getJsonValueStr("vImage",jsonObject);

                                // With no image URL, null is loaded, so the no-picture image is
                                // shown as placeholder or error.
                                Picasso.with(getActContext())
                                        .load(Utils.checkText(vImage) ? vImage : null)
                                        .placeholder(R.mipmap.ic_no_pic_user)
                                        .error(R.mipmap.ic_no_pic_user).into(userImgView);
                                recipientName = generalFunc.getJsonValueStr("Name",jsonObject);
                                toMemberId = generalFunc.getJsonValueStr("ToMemberId",jsonObject);
                                toUserType = generalFunc.getJsonValueStr("ToUserType",jsonObject);
                                nameBox.setText(generalFunc.getJsonValueStr("Name",jsonObject));
                                walletIdBox.setText(generalFunc.getJsonValueStr("vWalletUniqueId",jsonObject));

                                showTransferDetails();

                            }
                        }

                    }

                } else {
                    // Calls that show a loader dialog fail quietly here; only inline-loader calls
                    // swap in the error view.
                    if(!showLoader) {
                        generateErrorView();
                    }
                }
                requestInProgress = false;
            }
            // Button 1 is the OK button of the success alert: it reloads the stored profile so the
            // next balance check uses the new balance, fetches the wallet details again and resets
            // the screen to the search step.
            private void onAlertButtonClick(int btn_id) {
                if (btn_id == 1) {
                    userProfileJson = generalFunc.retrieveValue("User_Profile");

                    CreateWalletTransfer(false,true,false);
                    freshView();

                }
            }
        });
        exeWebServerUrl.execute();
    }

    /**
     * After this, the primary button click goes to checkEnterAmount, because the detail and amount
     * cards are both visible.
     */
    private void showTransferDetails(){

        userSearchCard.setVisibility(View.GONE);
        userDetailCard.setVisibility(View.VISIBLE);
        enterAmountCard.setVisibility(View.VISIBLE);

        primaryButton.setText(generalFunc.retrieveLangLBl("","LBL_PAY")); // Pay text button

    }

    /**
     * Compares the entered amount with the profile balance after stripping the currency code,
     * currency symbol and commas. For example, a balance of "$1,250.50" with symbol "$" becomes
     * 1250.5. An amount of 2000 then shows the low-balance alert, while 100 goes on to the
     * confirmation dialog.
     */
    public void LowWalletBalance(){

        try {
            String vCurrencyCode = generalFunc.getJsonValue("vCurrencyDriver", userProfileJson);
            String vCurrencySymbol = generalFunc.getJsonValue("CurrencySymbol", userProfileJson);
            String walletBalance = generalFunc.convertNumberWithRTL(generalFunc.getJsonValue("user_available_balance", userProfileJson)).replace(vCurrencyCode, "").replace(vCurrencySymbol, "").replace(",", "").replace(",", "");
            double userWalletBalance = GeneralFunctions.parseDoubleValue(0.0, walletBalance);
            String inputBalance = generalFunc.convertNumberWithRTL(Utils.getText(amountBox));
            inputBalance = inputBalance.replace(vCurrencyCode, "").replace(vCurrencySymbol, "").replace(",", "").replace(",", "");
            double inputWalletBalance = 0.00;
            if (Utils.checkText(inputBalance)) {
                inputWalletBalance = GeneralFunctions.parseDoubleValue(0.0, inputBalance);
            }
            // A zero or unparsable amount gives 0 here and skips the alert, but checkEnterAmount
            // has already rejected such amounts.
            if (inputWalletBalance > 0 && userWalletBalance < inputWalletBalance) {
                // Generating Alert Box for low balance
                GenerateAlertBox alertBox = new GenerateAlertBox(getActContext());
                String lowbalance = generalFunc.retrieveLangLBl("", "LBL_LOW_WALLET_BALANCE_TXT");

                // From API 24 on, the two-argument fromHtml with legacy mode is used, and the
                // one-argument form on older versions; toString drops the markup, so the alert
                // shows plain text.
                alertBox.setContentMessage("", Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(lowbalance, Html.FROM_HTML_MODE_LEGACY).toString() : Html.fromHtml(lowbalance).toString());
                alertBox.setPositiveBtn(generalFunc.retrieveLangLBl("Ok", "LBL_OK"));
                alertBox.showAlertBox();
                // Alert box End
            } else {
                // Asking for transfer confirmation
                buildTransferPaymentMessage();

            }

        }catch (Exception e){

        }

    }

    /**
     * Builds the message as piece 1 + symbol and amount + piece 2 + recipient name + piece 3. For
     * example, pieces "Send ", " to " and "?" with "$" and 50 give "Send $50 to " followed by the
     * name and "?".
     */
    public void buildTransferPaymentMessage(){

        final GenerateAlertBox alertBox = new GenerateAlertBox(getActContext());
        alertBox.setCancelable(false);
        // Button 0 is No and only closes the dialog. Yes moves to the verification step: the
        // amount card is swapped for the summary and code cards, the action becomes Transfer, and
        // a Transfer request is sent whose response stores the transfer ID and shows the resend
        // row.
        alertBox.setBtnClickList(btn_id -> {
            if(btn_id == 0){
                alertBox.closeAlertBox();
            } else {

                alertBox.closeAlertBox();
                enterAmountCard.setVisibility(View.GONE);
                amountMessageCard.setVisibility(View.VISIBLE);

                tfrAmountTxt.setText(generalFunc.retrieveLangLBl("","LBL_YOU_ARE_TRANSFER")+" " + generalFunc.getJsonValue("CurrencySymbol", userProfileJson) + Utils.getText(amountBox));

                verificationCard.setVisibility(View.VISIBLE);

                searchAction = "Transfer";
                primaryButton.setText(generalFunc.retrieveLangLBl("Submit","LBL_SUBMIT_TXT"));

                CreateWalletTransfer(true,false,false);

            }
        });

        String[] transferPaymentArr = confirmationMessage.split("####");
        String transferMsg1 = transferPaymentArr[0];
        String transferMsg2 = transferPaymentArr[1];
        String transferMsg3 = transferPaymentArr[2];
        String amountToBeTransferred = generalFunc.getJsonValue("CurrencySymbol",userProfileJson)+Utils.getText(amountBox);

        alertBox.setContentMessage("",transferMsg1+amountToBeTransferred+transferMsg2+recipientName+transferMsg3);
        alertBox.setPositiveBtn(generalFunc.retrieveLangLBl("","LBL_YES"));
        alertBox.setNegativeBtn(generalFunc.retrieveLangLBl("","LBL_NO"));
        alertBox.showAlertBox();

    }

    /**
     * The activity closes only from the search step; from any later step, back moves one step
     * backward instead.
     */
    @Override
    public void onBackPressed() {
        if (userSearchCard.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            updateBackwardUI();
        }
    }

    public Context getActContext() {
        return TransferWalletMoneyActivityNew.this;

    }

    /**
     * One listener class serves every clickable view. The primary button's meaning is chosen by
     * card visibility, checked in order: search step, amount step, verification step.
     */
    public class setOnClickList implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // Primary button action
            if (view.getId() == primaryButton.getId()){
                if(userSearchCard.getVisibility() == View.VISIBLE ){
                    // For Setting View in enter amount card
                    checkValues();
                }else if(userDetailCard.getVisibility() == View.VISIBLE && enterAmountCard.getVisibility() == View.VISIBLE){

                    checkEnterAmount();

                }else if(userDetailCard.getVisibility() == View.VISIBLE && amountMessageCard.getVisibility() == View.VISIBLE){
                    // Verification code validation
                    // Verify the action and post the request to the server through the CreateWalletTransfer function
                    boolean cancel = false;

                    // The code must not be empty. searchAction is still "Transfer" from the
                    // confirmation step, so the verify response is handled in the Transfer branch.
                    if (!Utils.checkText(verificationBox)) {
                        cancel = !Utils.setErrorFields(verificationBox, requiredFieldError);
                    } else {
                        verificationCode = Utils.getText(verificationBox); // checked by the server
                    }

                    if (cancel) {
                        return;
                    }

                    CreateWalletTransfer(true,false,true);

                }
            } else if (view.getId() == resendButton.getId()){
                //Resend Transaction
                isResendingCode = true;
                searchAction="Transfer";
                verificationBox.setText("");
                CreateWalletTransfer(true,true,false);

            }

            switch (view.getId()) {

                // The back arrow uses the same step-back logic as the system back key.
                case R.id.backImgView:
                    onBackPressed();
                    break;
                case R.id.viewTransactionsTxt:
                    new StartActProcess(getActContext()).startAct(MyWalletHistoryActivity.class);
                    break;

            }
        }
    }

}
