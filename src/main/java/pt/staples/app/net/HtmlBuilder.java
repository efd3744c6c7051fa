/*
 * Wraps back-office HTML in a template read from assets for display in a web view. Each public
 * fill method loads the same HTML template and a screen-specific stylesheet, picks a text size
 * constant, and passes them to buildHtml, which fills the placeholders. One shared instance is
 * exposed through getHtmlBuilderInstance, but the constructor is public too.
 */
package pt.staples.app.net;

import android.content.Context;

import com.sylario.android.utils.BlissStringUtils;

import pt.staples.app.custom.StaplesConstants;

public class HtmlBuilder {

	private static HtmlBuilder htmlBuilder = new HtmlBuilder();
	
	public static HtmlBuilder getHtmlBuilderInstance(){
		return htmlBuilder;
	}
	
	public HtmlBuilder() {
	}
	
	
	public String fillGeneralWebView(String htmlFromBackOffice, Context context) {
		int sizeOfText = StaplesConstants.WEBVIEW_DETAILS_TEXT_SIZE;
		String htmlToWebView = BlissStringUtils.getStringFromAssets(context, "htmlHelper/htmlDocumentTemplate.html");
		String css = BlissStringUtils.getStringFromAssets(context, "htmlHelper/cssDocumentTemplate.css");
		return buildHtml(htmlFromBackOffice, sizeOfText, htmlToWebView, css);
	}
	
	public String fillMultivantagensWebView(String htmlFromBackOffice, Context context) {
		int sizeOfText = StaplesConstants.WEBVIEW_DETAILS_TEXT_SIZE;
		String htmlToWebView = BlissStringUtils.getStringFromAssets(context, "htmlHelper/htmlDocumentTemplate.html");
		String css = BlissStringUtils.getStringFromAssets(context, "htmlHelper/cssMultivantagensTemplate.css");
		return buildHtml(htmlFromBackOffice, sizeOfText, htmlToWebView, css);
	}
	
	public String fillCouponTermsOfAgreementWebView(String htmlFromBackOffice, Context context) {
		
		int sizeOfText = StaplesConstants.WEBVIEW_COUPON_BACKVIEW_TEXT_SIZE;
		String htmlToWebView = BlissStringUtils.getStringFromAssets(context, "htmlHelper/htmlDocumentTemplate.html");
		String css = BlissStringUtils.getStringFromAssets(context, "htmlHelper/cssCouponDetail.css");
		
		return buildHtml(htmlFromBackOffice, sizeOfText, htmlToWebView, css);
	}

	/**
	 * The size goes into the CSS first, that CSS into {CSS}, then the body into {BODY_CONTENT}.
	 * Because the body goes in last, text in it that looks like {CSS} is left as is. A size of 14
	 * turns {FONT_SIZE} into 14.
	 */
	private String buildHtml(String htmlFromBackOffice, int sizeOfText, String htmlToWebView, String css) {
		String cssFinal = css.replace("{FONT_SIZE}", sizeOfText + "");
		cssFinal = htmlToWebView.replace("{CSS}", cssFinal).toString();
		htmlToWebView = cssFinal.replace("{BODY_CONTENT}", htmlFromBackOffice).toString();
		return htmlToWebView;
	}
}
