/*
 * Fills a card status block with an accumulated amount and a reimburse amount, each followed by a
 * currency sign. Below them it shows either a special message or an amount still needed. Each of
 * those two panels is inflated from its ViewStub the first time it is shown and afterwards only
 * switched between VISIBLE and GONE. The setters for the empty value, the euro sign, both amount
 * views and both stubs must all be called before refreshStatus, which dereferences each of them.
 */
package pt.staples.app.managers;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.sylario.android.views.AutoResizeTextViewPlus;
import com.sylario.android.views.TextViewPlus;

import pt.staples.app.R;

public class CardStatusItemManager {

    /**
     * Stays null until the special message is first shown, and that null is how showSpecialMessage
     * knows the stub still needs inflating.
     */
    ViewGroup mSpecialMessageContainer;
    ViewStub mSpecialMessageStub;

    ViewGroup mAmountToAccumulateContainer;
    ViewStub mAccumulateNeededStub;

    AutoResizeTextViewPlus mAccumlated;
    AutoResizeTextViewPlus mReimburse;
    TextViewPlus mAmountToAccumulate;

    String mEuroSign;
    String mEmptyValue;

    public void setEuroSign(String euroSign){
        this.mEuroSign = euroSign;
    }

    public void setEmptyValue(String emptyValue){
        this.mEmptyValue = emptyValue;
    }

    public void setSpecialMessageStub(ViewStub viewStub){
        mSpecialMessageStub = viewStub;
    }

    public void setAccumulateNeededStub(ViewStub viewStub){
        mAccumulateNeededStub = viewStub;
    }

    public AutoResizeTextViewPlus getAccumlated() {
        return mAccumlated;
    }

    public void setAccumlated(AutoResizeTextViewPlus mAccumlated) {
        this.mAccumlated = mAccumlated;
    }

    public void setAccumlatedEmpty() {
        setEmptyText(mAccumlated);
    }

    public AutoResizeTextViewPlus getReimburse() {
        return mReimburse;
    }

    public void setReimburse(AutoResizeTextViewPlus mReimburse) {
        this.mReimburse = mReimburse;
    }

    public void setReimburseEmpty(){
        setEmptyText(mReimburse);
    }

    public void refreshStatus(String accumulated, String reimburse, String missing, boolean showSpecialMessage, String specialMessage){
        setResizableTextCurrencyValue(mAccumlated, accumulated);

        // Calling equals on mEmptyValue makes it a precondition. A reimburse value equal to the
        // placeholder is shown bare, with no currency sign.
        if(mEmptyValue.equals(reimburse)){
            setReimburseEmpty();
        } else {
            setResizableTextCurrencyValue(mReimburse, reimburse);
        }

        // The two panels exclude each other: showing one always hides the other if it was ever
        // inflated.
        if(showSpecialMessage){
            hideAmountNeeded();
            showSpecialMessage(specialMessage);
        } else {
            hideSpecialMessage();
            showAmountNeeded(missing);
        }

    }

    private void setEmptyText(AutoResizeTextViewPlus text){
        text.maybeSetText(mEmptyValue);
    }

    /**
     * The span covers the last two characters, the space and a one-character sign. For example,
     * "12,50" with "€" gives "12,50 €", length 7, so characters 5 to 7 are drawn at 60% size.
     */
    private void setResizableTextCurrencyValue(AutoResizeTextViewPlus text, String value) {
        String tmpValue = value+" "+mEuroSign;
        Spannable spannable = new SpannableString(tmpValue);
        spannable.setSpan(new RelativeSizeSpan(0.6f),
                tmpValue.length() - 2, tmpValue.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.maybeSetText(spannable);
    }

    /**
     * Unlike the amount views, the amount-needed text gets the sign at full size, with no span.
     */
    private void setTextCurrencyValue(TextViewPlus text, String value) {
        String tmpValue = value+" "+mEuroSign;
        text.maybeSetText(tmpValue);
    }

    private void showSpecialMessage(String msg){
        if(mSpecialMessageContainer == null){
            // A ViewStub can be inflated only once, so later calls take the else branch and reuse
            // the cached container.
            mSpecialMessageContainer = (ViewGroup) mSpecialMessageStub.inflate();
            setSpecialMessage(msg);
        } else {
            mSpecialMessageContainer.setVisibility(View.VISIBLE);
            setSpecialMessage(msg);
        }
    }

    /**
     * Assumes the inflated layout's first child is a TextViewPlus. A different layout would throw
     * a ClassCastException here.
     */
    private void setSpecialMessage(String msg){
        ((TextViewPlus)mSpecialMessageContainer.getChildAt(0)).maybeSetText(msg);
    }

    private void hideSpecialMessage(){
        if(mSpecialMessageContainer != null){
            mSpecialMessageContainer.setVisibility(View.GONE);
        }
    }

    private void showAmountNeeded(String amount){
        if(mAmountToAccumulateContainer == null){
            mAmountToAccumulateContainer = (ViewGroup) mAccumulateNeededStub.inflate();
            mAmountToAccumulate = (TextViewPlus) mAmountToAccumulateContainer.findViewById(R.id.amount_to_accumulate);
        } else if(mAmountToAccumulate == null){
            mAmountToAccumulate = (TextViewPlus) mAmountToAccumulateContainer.findViewById(R.id.amount_to_accumulate);
        }
        setTextCurrencyValue(mAmountToAccumulate,amount);
        mAmountToAccumulateContainer.setVisibility(View.VISIBLE);
    }

    private void hideAmountNeeded(){
        if(mAmountToAccumulateContainer != null){
            mAmountToAccumulateContainer.setVisibility(View.GONE);
        }
    }
}
