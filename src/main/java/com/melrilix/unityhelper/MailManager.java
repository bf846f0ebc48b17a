package com.melrilix.unityhelper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.Html;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Builds a feedback email and hands it to the user's mail app. Labels come from an asset XML file
 * of string elements keyed by their name attribute; any key it lacks falls back to the built-in
 * English text below.
 */
public class MailManager {
    private final String	MSG_MAIL_TITLE_KEY						= "msg_mail_title";						//Feedback
    private final String	MSG_MAIL_HEADER_KEY						= "msg_mail_header";					//Thank you for supporting us. With your information, you're helping us to continually improve our games.
    private final String	MSG_MAIL_DEV_INFO_LINE_KEY				= "msg_mail_dev_information_line";		//Developer Information
    private final String	MSG_MAIL_DONT_CHANGE_KEY				= "msg_mail_dont_change";				//(please don't change)
    private final String	MSG_MAIL_FEEDBACK_FORM_HEADER	= "msg_mail_feedback_form_header";		//Feedback Form
    private final String	MSG_MAIL_FEEDBACK_FORM_TOP		= "msg_mail_feedback_form_top";			//Thank you for supporting us. With your information, you're helping us to continually improve our games.
    private final String	MSG_MAIL_LIKE_KEY						= "msg_mail_like";						//What I like about the game:
    private final String	MSG_MAIL_DISLIKE_KEY					= "msg_mail_dislike";					//What I don't like as much about the game:
    private final String	MSG_MAIL_IDEA_KEY						= "msg_mail_idea";						//What I'd like to share with you (Suggestions/Ideas/Other):
    private final String	MSG_MAIL_FEEDBACK_FORM_BOTTOM	= "msg_mail_feedback_form_bottom";		//After you’ve created your feedback above, please click the send button in your email program so that we can receive your feedback.
    private final String	MSG_MAIL_THANKS							= "msg_mail_thanks";					//Thank you!

    private final String	DEFAULT_MAIL_TITLE						= "Feedback";
    private final String	DEFAULT_MAIL_HEADER						= "Thank you for supporting us. With your information, you're helping us to continually improve our games.";
    private final String	DEFAULT_MAIL_DEV_INFO_LINE				= "Developer Information";
    private final String	DEFAULT_MAIL_DONT_CHANGE				= "(please don't change)";
    private final String	DEFAULT_MAIL_FEEDBACK_FORM_HEADER	= "Feedback Form";
    private final String	DEFAULT_MAIL_FEEDBACK_FORM_TOP	= "Thank you for supporting us. With your information, you're helping us to continually improve our games.";
    private final String	DEFAULT_MAIL_LIKE						= "What I like about the game:";
    private final String	DEFAULT_MAIL_DISLIKE					= "What I don't like as much about the game:";
    private final String	DEFAULT_MAIL_IDEA						= "What I'd like to share with you (Suggestions/Ideas/Other):";
    private final String	DEFAULT_MAIL_FEEDBACK_BOTTOM	= "After you’ve created your feedback above, please click the send " +
            "button in your email program so that we can receive your feedback.";
    private final String	DEFAULT_MAIL_THANKS						= "Thank you!";

    private HashMap<String, String> langDictionary;

    public MailManager()
    {
        langDictionary = new HashMap<String, String>();
    }

    /**
     * A key found in the dictionary wins even if its stored value is null; the default is used
     * only when the key is absent.
     */
    private String getValueFromLangDictionary(String key , String defaultValue) {
        if(langDictionary.containsKey(key))
            return langDictionary.get(key);
        else
            return defaultValue;
    }

    /**
     * Reads every string element under the root, at any depth, into langDictionary. The first
     * value seen for a key is kept and later duplicates are skipped. Returns true on success. On
     * an I/O or parse error it returns false and leaves the dictionary as it was, so the getters
     * fall back to the defaults.
     */
    private Boolean LoadFileLang(String mailFileName) {
        try (InputStream input = PlatformHelper.instance().GetCurrentActivity().getAssets().open(mailFileName)) {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(input);
            Element root = doc.getDocumentElement();
            NodeList items = root.getElementsByTagName("string");
            for (int i=0;i<items.getLength();i++){
                Node item = items.item(i);
                if (item.getNodeType() == Document.ELEMENT_NODE) {
                    Node child = item.getFirstChild();
                    String nodeName = item.getNodeName();
                    Element elem = (Element) item;
                    String key = elem.getAttribute("name");
                    // The value is taken from the element's last child, its text content; an empty
                    // element gives an empty value.
                    String value = child == null ? "" : elem.getLastChild().getNodeValue();
                    System.out.println("LoadFileLang: item: " + i + " name: " + nodeName +
                            " key: " + key + " value: " + value);
                    // First occurrence wins, so a repeated key later in the file cannot override
                    // an earlier one.
                    if(!langDictionary.containsKey(key)) {
                        langDictionary.put(key ,value);
                    }
                }
            }
            System.out.println("LoadFileLang: succeed");
            return true;
        } catch (IOException e) {
            System.out.println("LoadFileLang: failed");
        } catch (ParserConfigurationException e) {
            System.out.println("LoadFileLang: failed ParserConfigurationException");
        } catch (SAXException e) {
            System.out.println("LoadFileLang: failed SAXException");
        }
        return false;
    }

    /**
     * With no translation loaded and a title of "My Game", this gives "Feedback - My Game".
     */
    private String getMailTitle(String GAME_TITLE) {
        return getValueFromLangDictionary(MSG_MAIL_TITLE_KEY, DEFAULT_MAIL_TITLE) + " - " + GAME_TITLE;
    }

    /**
     * Returns an HTML string that sendEmail converts with Html.fromHtml. The device info lines
     * stay in English whatever the language file says. The title gets the version appended, e.g.
     * "My Game 1.10.0". If the version lookup fails, a trailing space is left.
     */
    private String getMailBody(String GAME_TITLE) {
        GAME_TITLE = GAME_TITLE + " " + PlatformHelper.instance().getVersionName();
        String DEV_NAME = PlatformHelper.instance().getDeviceName();
        String DEV_OS = PlatformHelper.instance().getAndroidVersion();
        String DEV_LANG = PlatformHelper.instance().getDeviceLanguage();
        String SCREEN_DIMENSION = PlatformHelper.instance().getScreenDimension();
        //Constructing the body
        String body = "<!DOCTYPE html><html><body>";

        //Thank you for supporting us. With your information, you're helping us to continually improve our games.
        String thankYouForSupportingUS = "<p style=\"margin-left:1em; text-indent:5%%\">" +
                getValueFromLangDictionary(MSG_MAIL_HEADER_KEY,DEFAULT_MAIL_HEADER) + "</p>";

        //--------Developer Information (please don't change)--------
        String GAME_TITLE_TEXT = "Game Title: " + GAME_TITLE + "<br/>";
        String DEVICENAME_TEXT =  "DeviceName: " + DEV_NAME + "<br/>";
        String OS_VERSION_TEXT =  "OS Version: " + DEV_OS + "<br/>";
        String DEVICE_LANG_TEXT =  "Device Language: " + DEV_LANG + "<br/>";
        String GAME_LANG_TEXT =  "Game Language: " + DEV_LANG + "<br/>";
        String SCREENDIMENSION_TEXT =  "ScreenDimension: " + SCREEN_DIMENSION + "<br/>";

        // The opening and closing separators use the same two keys, so they read identically.
        String StartLineSeparator = "--------" + getValueFromLangDictionary(MSG_MAIL_DEV_INFO_LINE_KEY,DEFAULT_MAIL_DEV_INFO_LINE) + " " + getValueFromLangDictionary(MSG_MAIL_DONT_CHANGE_KEY,DEFAULT_MAIL_DONT_CHANGE)+ "--------<br/>" ;
        String EndLineSeparator = "--------" + getValueFromLangDictionary(MSG_MAIL_DEV_INFO_LINE_KEY,DEFAULT_MAIL_DEV_INFO_LINE) + " " + getValueFromLangDictionary(MSG_MAIL_DONT_CHANGE_KEY,DEFAULT_MAIL_DONT_CHANGE)+ "--------<br/>" ;

        //--------Feedback Form--------
        String FeedbackFormSeparator = "<br/>--------" + getValueFromLangDictionary(MSG_MAIL_FEEDBACK_FORM_HEADER,DEFAULT_MAIL_FEEDBACK_FORM_HEADER) + "--------" ;

        String ThankYouInfo = "<p style=\"margin-left:1em; text-indent:5%%\">" +
                getValueFromLangDictionary(MSG_MAIL_FEEDBACK_FORM_TOP,DEFAULT_MAIL_FEEDBACK_FORM_TOP) + "</p>";

        //What I like about the game:
        String whatILikeAboutTheGame = getValueFromLangDictionary(MSG_MAIL_LIKE_KEY,DEFAULT_MAIL_LIKE) +
                "<br/>" + "<br/>-<br/>" + "<br/>-<br/>" + "<br/>-<br/>";

        //What I don't like as much about the game:
        String whatIDontLikeAsMuch = getValueFromLangDictionary(MSG_MAIL_DISLIKE_KEY,DEFAULT_MAIL_DISLIKE) +
                "<br/>" + "<br/>-<br/>" + "<br/>-<br/>" + "<br/>-<br/>";

        //What I'd like to share with you (Suggestions/Ideas/Other):
        String whatIWouldLikeToShareWithYou = getValueFromLangDictionary(MSG_MAIL_IDEA_KEY,DEFAULT_MAIL_IDEA) +
                "<br/>" + "<br/>-<br/>" + "<br/>-<br/>" + "<br/>-<br/>";
        //After you’ve created your feedback above, please click the send button in your email program so that we can receive your feedback.
        String SendInstructionText = "<p style=\"margin-left:1em; text-indent:5%%\">" +
                getValueFromLangDictionary(MSG_MAIL_FEEDBACK_FORM_BOTTOM,DEFAULT_MAIL_FEEDBACK_BOTTOM) + "</p>";
        //Thank you!
        String ThankYouText = "<p style=\"margin-left:1em; text-indent:5%%\">" +
                getValueFromLangDictionary(MSG_MAIL_THANKS,DEFAULT_MAIL_THANKS) + "</p>";
        // Order here is the order in the mail: thanks, the device block between separators, then
        // the form prompts and the closing notes.
        return body+thankYouForSupportingUS+
                StartLineSeparator+GAME_TITLE_TEXT+DEVICENAME_TEXT+OS_VERSION_TEXT+DEVICE_LANG_TEXT+GAME_LANG_TEXT+SCREENDIMENSION_TEXT+EndLineSeparator+
                FeedbackFormSeparator+ThankYouInfo+whatILikeAboutTheGame+"<br/>"+whatIDontLikeAsMuch+"<br/>"+whatIWouldLikeToShareWithYou+SendInstructionText+ThankYouText+"</body></html>";
    }

    /**
     * @brief Open mailapp send dialog with body content in html text
     *
     * @param mailFileName The asset file name of the language strings
     * @param playerMail The email address of the player
     * @param GAME_TITLE The game title used in subject and body
     *
     * @return void
     */
    public void sendEmail(String mailFileName, String playerMail, String GAME_TITLE) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        i.setType("message/rfc822");
        // EXTRA_EMAIL must be a String array. The given address becomes the recipient.
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{ playerMail });

        // Must run before the title and body are built, since both read langDictionary. Its result
        // is not checked; on failure the defaults apply.
        LoadFileLang(mailFileName);
        String subject = getMailTitle(GAME_TITLE);
        String body = getMailBody(GAME_TITLE);

        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Html.fromHtml turns the markup into styled text, so mail apps show formatting instead of
        // raw tags.
        i.putExtra(Intent.EXTRA_TEXT , Html.fromHtml(body));
        try {
            // createChooser lets the user pick an app each time. ActivityNotFoundException is
            // thrown when no app accepts the intent.
            PlatformHelper.instance().GetCurrentActivity().startActivity(Intent.createChooser(i,
                    "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(PlatformHelper.instance().GetCurrentActivity().getApplicationContext(),
                    "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @brief Open mailapp send dialog with clean body (without developer infos) content in text
     *
     * @param playerMail The email address of the player
     * @param mailContent Mail content is the message body
     *
     * @return void
     */
    public void sendEmail(String playerMail, String mailContent) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{ playerMail });
        // The content is sent as given, with no HTML conversion and no subject.
        i.putExtra(Intent.EXTRA_TEXT , mailContent);
        try {
            PlatformHelper.instance().GetCurrentActivity().startActivity(Intent.createChooser(i,
                    "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(PlatformHelper.instance().GetCurrentActivity().getApplicationContext(),
                    "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
