/*
 * Serialises lists of backup records into one indented JSON document through a single static
 * JsonWriter. The calls must follow a fixed order: startJsonStream opens the writer and the root
 * object, each write*JsonStream call then adds one member named after a database, and
 * closeJsonStream ends the root object and closes the stream. Every section has the same shape: a
 * one-element array holding an object with DATABASE_VERSION and an array of row objects, built by
 * the matching private write method. The writer is static, so only one document can be built at a
 * time.
 */
package com.galtatro.backup;

import android.util.JsonWriter;

import com.galtatro.AccountDbProvider;
import com.galtatro.CompanyDbProvider;
import com.galtatro.HolderDbProvider;
import com.galtatro.MasterDbProvider;
import com.galtatro.PolicyDbProvider;
import com.galtatro.ReminderDbProvider;
import com.galtatro.Trace;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * This class creates Json stream.
 */
class JsonWrite {
    /**
     * Tag passed to Trace.debug in writeReminder.
     */
    private final static String debugTag = "JsonWrite";
    /**
     * Shared by every method and null until startJsonStream runs, so calling any other method
     * first throws NullPointerException. A second startJsonStream replaces the reference without
     * closing the first writer.
     */
    private static JsonWriter writer;
    /**
     * Wraps the stream in a UTF-8 writer with two-space indentation and opens the root object;
     * every section written later becomes a member of that object.
     */
    public static void startJsonStream(OutputStream out) throws IOException {
        writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
        writer.setIndent("  ");
        writer.beginObject();
    }
    /**
     * Ends the root object and closes the writer, which also closes the OutputStream given to
     * startJsonStream. JsonWriter throws IOException here if a section was left open.
     */
    public static void closeJsonStream() throws IOException {
        writer.endObject();
        writer.close();
    }

    /**
     * For two companies this emits "<db name>": [ { "DATABASE_VERSION": v, "<table name>": [
     * {row}, {row} ] } ]. An empty list still writes the version, followed by an empty row array.
     * The outer one-element array keeps the version and the rows together.
     */
    public static void writeCompanyJsonStream(List<Company> companyarray) throws IOException {
        writer.name(CompanyDbProvider.DATABASE_NAME).beginArray();
            writer.beginObject();
                writer.name("DATABASE_VERSION").value(CompanyDbProvider.DATABASE_VERSION);
                writer.name(CompanyDbProvider.COMPANY_TABLE_NAME).beginArray();
                for (Company company : companyarray) {
                    writeCompany(writer, company);
                }
                writer.endArray();
            writer.endObject();
        writer.endArray();
    }

    /**
     * Same layout as writeCompanyJsonStream, keyed by the account database and table names, with
     * one object per Account.
     */
    public static void writeAccountJsonStream(List<Account> accountarray) throws IOException {
        writer.name(AccountDbProvider.DATABASE_NAME).beginArray();
            writer.beginObject();
                writer.name("DATABASE_VERSION").value(AccountDbProvider.DATABASE_VERSION);
                writer.name(AccountDbProvider.ACCOUNT_TABLE_NAME).beginArray();
                for (Account account : accountarray) {
                    writeAccount(writer, account);
                }
                writer.endArray();
            writer.endObject();
        writer.endArray();
    }

    /**
     * Same layout again, with the holder database name and the policy-holder table name as keys.
     */
    public static void writeHolderJsonStream(List<Holder> holderarray) throws IOException {
        writer.name(HolderDbProvider.DATABASE_NAME).beginArray();
            writer.beginObject();
                writer.name("DATABASE_VERSION").value(HolderDbProvider.DATABASE_VERSION);
                writer.name(HolderDbProvider.POLICYHOLDER_TABLE_NAME).beginArray();
                for (Holder holder : holderarray) {
                    writeHolder(writer, holder);
                }
                writer.endArray();
            writer.endObject();
        writer.endArray();
    }

    /**
     * Takes its names and version from PolicyDbProvider getters rather than constants, but
     * produces the same database-array, version and table-array layout.
     */
    public static void writePolicyJsonStream(List<Policy> policyarray) throws IOException {
        writer.name(PolicyDbProvider.getDatabaseName()).beginArray();
            writer.beginObject();
                writer.name("DATABASE_VERSION").value(PolicyDbProvider.getDatabaseVersion());
                writer.name(PolicyDbProvider.getPolicyTableName()).beginArray();
                for (Policy policy : policyarray) {
                    writePolicy(writer, policy);
                }
                writer.endArray();
            writer.endObject();
        writer.endArray();
    }

    /**
     * Reminder section, also named through getters; its structure matches the other sections
     * despite the flat indentation.
     */
    public static void writeReminderJsonStream(List<Reminder> remarray) throws IOException {
        writer.name(ReminderDbProvider.getDatabaseName()).beginArray();
        writer.beginObject();
        writer.name("DATABASE_VERSION").value(ReminderDbProvider.getDatabaseVersion());
        writer.name(ReminderDbProvider.getGaltatroTableName()).beginArray();
        for (Reminder rem : remarray) {
            writeReminder(writer, rem);
        }
        writer.endArray();
        writer.endObject();
        writer.endArray();
    }

    /**
     * Master section, keyed by MasterDbProvider constants, with one object per Master.
     */
    public static void writeMasterJsonStream(List<Master> masterarray) throws IOException {
        writer.name(MasterDbProvider.DATABASE_NAME).beginArray();
        writer.beginObject();
        writer.name("DATABASE_VERSION").value(MasterDbProvider.DATABASE_VERSION);
        writer.name(MasterDbProvider.MASTER_TABLE_NAME).beginArray();
        for (Master master : masterarray) {
            writeMaster(writer, master);
        }
        writer.endArray();
        writer.endObject();
        writer.endArray();
    }

    /**
     * Writes one row object keyed by the provider's column names. A null String field is written
     * as JSON null, because JsonWriter.value(String) turns null into nullValue().
     */
    private static void writeCompany(JsonWriter writer, Company company) throws IOException {
        writer.beginObject();
        writer.name(CompanyDbProvider.COMPANYNAME).value(company.companyname);
        writer.name(CompanyDbProvider.COMPANYPAYMENTLINK).value(company.companypaymentlink);
        writer.name(CompanyDbProvider.COMPANYOTHERDETAILS).value(company.companyotherdetails);
        writer.endObject();
    }

    /**
     * Account fields, including the stored password, are written exactly as held in the Account
     * object; no encoding is applied here.
     */
    private static void writeAccount(JsonWriter writer, Account account) throws IOException {
        writer.beginObject();
        writer.name(AccountDbProvider.ACCOUNTTITLE).value(account.accounttitle);
        writer.name(AccountDbProvider.ACCOUNTUSERNAME).value(account.accountusername);
        writer.name(AccountDbProvider.ACCOUNTPWD).value(account.accountpassword);
        writer.name(AccountDbProvider.ACCOUNTNOTES).value(account.accountnotes);
        writer.endObject();
    }

    /**
     * Six holder fields, each under its HolderDbProvider column name.
     */
    private static void writeHolder(JsonWriter writer, Holder holder) throws IOException {
        writer.beginObject();
        writer.name(HolderDbProvider.POLICYHOLDERNAME).value(holder.policyholdername);
        writer.name(HolderDbProvider.HOLDERDOB).value(holder.holderdob);
        writer.name(HolderDbProvider.HOLDEREMAILID).value(holder.holderemailid);
        writer.name(HolderDbProvider.HOLDERPHONENO).value(holder.holderphoneno);
        writer.name(HolderDbProvider.HOLDERDOCUMENT).value(holder.holderdocument);
        writer.name(HolderDbProvider.HOLDEROTHERDETAILS).value(holder.holderotherdetails);
        writer.endObject();
    }

    /**
     * Sixteen keys, taken from the same PolicyDbProvider column getters that Xml.SavePolicyTable
     * uses for its ContentValues, so a Policy maps onto the same column names in both places.
     * policyinsurancetype is "Life Insurance" unless it was changed.
     */
    private static void writePolicy(JsonWriter writer, Policy policy) throws IOException {
        writer.beginObject();
        writer.name(PolicyDbProvider.getPolicyholdername()).value(policy.policyholdername);
        writer.name(PolicyDbProvider.getPolicynumber()).value(policy.policynumber);
        writer.name(PolicyDbProvider.getPolicyplan()).value(policy.policyplan);
        writer.name(PolicyDbProvider.getPolicycompany()).value(policy.policycompany);
        writer.name(PolicyDbProvider.getPolicysuminsured()).value(policy.policysuminsured);
        writer.name(PolicyDbProvider.getPolicytermduration()).value(policy.policytermduration);
        writer.name(PolicyDbProvider.getPolicypaymentmode()).value(policy.policypaymentmode);
        writer.name(PolicyDbProvider.getPolicypremium()).value(policy.policypremium);
        writer.name(PolicyDbProvider.getPolicydateofcommencement()).value(policy.policycommencementdate);
        writer.name(PolicyDbProvider.getPolicypaymentduedate1()).value(policy.policypaymentduedate1);
        writer.name(PolicyDbProvider.getPolicypaymentduedate2()).value(policy.policypaymentduedate2);
        writer.name(PolicyDbProvider.getPolicypaymentduedate3()).value(policy.policypaymentduedate3);
        writer.name(PolicyDbProvider.getPolicypaymentduedate4()).value(policy.policypaymentduedate4);
        writer.name(PolicyDbProvider.getPolicymaturatydate()).value(policy.policymaturitydate);
        writer.name(PolicyDbProvider.getPolicyinsurancetype()).value(policy.policyinsurancetype);
        writer.name(PolicyDbProvider.getPolicynotes()).value(policy.policynotes);
        writer.endObject();
    }

    /**
     * Each Reminder String is written under its ReminderDbProvider column name, and the paid flag
     * is traced for every reminder written.
     */
    private static void writeReminder(JsonWriter writer, Reminder rem) throws IOException {
        writer.beginObject();
        writer.name(ReminderDbProvider.getGaltatroID()).value(rem.policynumberId);
        writer.name(ReminderDbProvider.getPolicyAdvancedays()).value(rem.policyadvancedays);
        writer.name(ReminderDbProvider.getAlarmIdarray()).value(rem.policyalarmidarray);
        writer.name(ReminderDbProvider.getPolicyEmailid()).value(rem.policyemailid );
        writer.name(ReminderDbProvider.getPolicyIsmaturityset()).value(rem.policyismaturityset);
        writer.name(ReminderDbProvider.getPolicyIspaymentset()).value(rem.policyispaymentset);
        writer.name(ReminderDbProvider.getPolicyIssendemail()).value(rem.policyissendemail);
        writer.name(ReminderDbProvider.getPolicyIssendsms()).value(rem.policyissendsms);
        writer.name(ReminderDbProvider.getPolicyMalarmid()).value(rem.policymaturityalarmid);
        writer.name(ReminderDbProvider.getPolicyAlarmid1()).value(rem.policypaymentalarmid1);
        writer.name(ReminderDbProvider.getPolicyAlarmid2()).value(rem.policypaymentalarmid2);
        writer.name(ReminderDbProvider.getPolicyAlarmid3()).value(rem.policypaymentalarmid3);
        writer.name(ReminderDbProvider.getPolicyAlarmid4()).value(rem.policypaymentalarmid4);
        writer.name(ReminderDbProvider.getPolicyPhonenumber()).value(rem.policyphonenumber);
        writer.name(ReminderDbProvider.getPolicySalarmid()).value(rem.policysnoozealarmid);
        writer.name(ReminderDbProvider.getPolicyRemindertime()).value(rem.policyremindertime);
        writer.name(ReminderDbProvider.getPolicySalarmid()).value(rem.policysnoozealarmid);
        writer.name(ReminderDbProvider.getPolicySoption()).value(rem.policysnoozeoption);
        writer.name(ReminderDbProvider.getPolicySpaymenttype()).value(rem.policysnoozepaymenttype);
        writer.name(ReminderDbProvider.getAutoBackupAlarmId()).value(rem.autobackupalarmid);
        writer.name(ReminderDbProvider.getPolicyMarkPremiumAsPaid()).value(rem.policymarkpremiumaspaid);
        Trace.debug(debugTag,"policymarkpremiumaspaid:"+rem.policymarkpremiumaspaid);
        writer.endObject();
    }

    /**
     * Writes five of the Master fields under MasterDbProvider column names.
     */
    private static void writeMaster(JsonWriter writer, Master master) throws IOException {
        writer.beginObject();
        writer.name(MasterDbProvider.MASTERBACKUPEMAILID).value(master.masterbackupemailid);
        writer.name(MasterDbProvider.MASTERPASSWORD).value(master.masterpassword);
        writer.name(MasterDbProvider.MASTERBACKUPTIME).value(master.masterbackuptime);
        writer.name(MasterDbProvider.MASTERELAPSEDTIMEDIFF).value(master.masterelapsedtimediff);
        writer.name(MasterDbProvider.MASTERPWDRECOVERYNO).value(master.masterpwdrecoverysmsno);
        writer.endObject();
    }
}
