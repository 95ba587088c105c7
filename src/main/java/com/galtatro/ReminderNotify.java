/*
 * Turns a policy number into reminder text and hands it to an email, SMS or WhatsApp sender.
 * prepare_notification_message clears the static recipient and message fields, loads the policy
 * and its holder from Database, and fills the subject, email body and SMS text for a maturity or a
 * premium due. It then calls show_notify_dialog, which reads those same static fields to build the
 * outgoing intent. Because the fields are static, a later call replaces whatever an earlier one
 * stored.
 */
package com.galtatro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.galtatro.backup.Company;
import com.galtatro.backup.Holder;
import com.galtatro.backup.Policy;

/**
 * This class is used to query policy and holder details
 *  which are required to prepare email/sms/whatsapp reminder messages.
 *
 */
class ReminderNotify
{
    private static final String debugTag = "ReminderNotify";
    /**
     * Written by prepare_notification_message and read by show_notify_dialog; they are the only
     * link between the two.
     */
    private static String phoneNumber;
    private static String emailAddress;
    private static String smsBody = "";
    private static String emailSubject = "";
    private static String emailBody = "";

    /**
     * This method is used to query policy details, prepare the
     *  premium or maturity reminder message and send it.
     *
     */
    static void prepare_notification_message(Context ctx, String sPolicyNumber, int remintype, String expiredDate, int nSendBy)
    {
        // Reset on every call, so no number, address or message of a previous call carries over
        // when the holder or the policy is not found below.
        phoneNumber = "";
        emailAddress = "";
        smsBody = "";
        emailSubject = "";
        emailBody = "";

        Policy policy = Database.get_policy_details(ctx, sPolicyNumber);

        if (policy != null) {
            String holderName = policy.policyholdername;
            String policyName = policy.policyplan;
            String companyName = policy.policycompany;
            String policyAmount = policy.policypremium;
            Company companyModel = Database.get_company_detail(ctx, companyName);
            // The holder is found by the policy's holder name; if none matches, phone and email
            // stay empty while the message text is still built.
            Holder holder = Database.get_holder_detail_by_name(ctx, policy.policyholdername);
            if (holder != null) {
                phoneNumber = holder.holderphoneno;
                emailAddress = holder.holderemailid;
            }

            if (remintype == Constants.DUE_TYPE_MATURITY)
            {
                //Maturity date
                emailSubject = "Reminder: Maturity due, Policy No:" + sPolicyNumber;
                emailSubject = TextUtils.htmlEncode(emailSubject);
            }

            // The currency goes straight before the amount with no space: currency C and premium
            // 1500 give "Premium amount: C1500".
            String currency = (new SettingsGeneral().get_countrycurrency(ctx));

            // DUE_TYPE_MATURITY gives the maturity text, which has no amount; every other
            // remintype gives the premium text.
            if (remintype == Constants.DUE_TYPE_MATURITY) {
                emailSubject = "Reminder: maturity due, Policy No:" + sPolicyNumber;
                emailBody = "Dear " + holderName +",\n\nReminder for your maturity due for below policy.\n"
                        + "\nPolicy Number: " + sPolicyNumber
                        + "\nPolicy Plan: " + companyName + "/" + policyName
                        + "\nMaturity due on: " + expiredDate
                        + "\n\nThank You,\nPolicy Reminder\nSent via - "+Utils.getplaystoredownloadlink();
                // The SMS text leaves out the plan line and the closing thanks; WhatsApp sends
                // this same text.
                smsBody = "Dear " + holderName +",\n\nReminder: maturity due on policy.\n"
                        + "\nPolicy Number: " + sPolicyNumber
                        + "\nMaturity due on: " + expiredDate
                        + "\n\nSent via - "+Utils.getplaystoredownloadlink();
            }
            else {

                emailSubject = "Reminder: " + "Premium due, Policy No:" + sPolicyNumber;
                emailSubject = TextUtils.htmlEncode(emailSubject);
                emailBody = "Dear " + holderName+",\n\nReminder for your preminum payment due for below policy.\n"
                        + "\nPolicy Number: " + sPolicyNumber
                        + "\nPolicy Plan: " + companyName + "/" + policyName
                        + "\nPayment due on: " + expiredDate
                        + "\nPremium amount: " + currency + policyAmount
                        + "\n\nThank You,\nPolicy Reminder\nSent via - "+Utils.getplaystoredownloadlink();
                smsBody = "Dear " + holderName +",\n\nPremium payment due on policy.\n"
                        + "\nPolicy Number: " + sPolicyNumber
                        + "\nPayment due on: " + expiredDate
                        + "\nPremium amount: " + currency + policyAmount
                        + "\n\nSent via - "+Utils.getplaystoredownloadlink();

            }
        }

        // This runs even without a policy, with the empty values set above.
        show_notify_dialog(ctx, nSendBy);
    }

    /**
     * This method sends the prepared reminder
     *  by email, sms or whatsapp, as the Constants.MSG_SEND_VIA_* value nSendBy selects.
     *
     */
    private static void show_notify_dialog(Context ctx, int nSendBy) {

        if (nSendBy == Constants.MSG_SEND_VIA_EMAIL) {
            String uriText = "mailto:";

            // With no address the URI is a bare mailto: plus subject and body, so the mail app
            // opens with the recipient left blank.
            if (emailAddress != null && emailAddress.length() > 0)
                uriText = "mailto:" + emailAddress;

            // Uri.encode percent-encodes spaces, newlines and & so they can't break the query
            // string; a newline in the body becomes %0A.
            Uri uri = Uri.parse(uriText + "?subject=" + Uri.encode(emailSubject) + "&body=" + Uri.encode(emailBody));

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
            ctx.startActivity(Intent.createChooser(emailIntent, "Email Chooser"));
        }

        if (nSendBy == Constants.MSG_SEND_VIA_SMS) {

            // An empty smsBody, as when no policy was found, also ends in this toast, even though
            // its text mentions only the phone number.
            if (phoneNumber != null && !(phoneNumber.equalsIgnoreCase("null")) && phoneNumber.length() > 0 && smsBody.length() > 0) {
                Trace.debug(debugTag, "send_sms_intent to: " + phoneNumber);
                Utils.send_sms_intent(ctx, phoneNumber, smsBody);
            }
            else
                Toast.makeText(ctx, "PhoneNumber is not set in reminder settings", Toast.LENGTH_LONG).show();
        }

        if (nSendBy == Constants.MSG_SEND_VIA_WHATSAPP) {
            // Runs whenever there is text, even with an empty phone number, which is passed on as
            // it is.
            if(smsBody.length() > 0)
                Utils.send_whatsapp_intent(ctx, smsBody,phoneNumber);
        }
    }
}
