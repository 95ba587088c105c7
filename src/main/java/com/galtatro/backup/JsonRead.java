/*
 * Rebuilds backup rows from a JSON stream using Android's JsonReader, which is held in one static
 * field. Calls must run in order. startJsonStream opens the stream and enters the top-level
 * object. readJsonStream then walks every database entry and hands each table array to a per-table
 * method, which turns the array's element objects into Company, Holder, Account, Policy or
 * Reminder records and appends them to static lists. The read*JsonStream getters hand those lists
 * out, and closeJsonStream leaves the top-level object and closes the input. Each step expects the
 * reader exactly where the previous one left it, so a skipped or reordered call throws from
 * JsonReader.
 */
package com.galtatro.backup;

import android.util.JsonReader;
import android.util.JsonToken;

import com.galtatro.AccountDbProvider;
import com.galtatro.CompanyDbProvider;
import com.galtatro.HolderDbProvider;
import com.galtatro.PolicyDbProvider;
import com.galtatro.ReminderDbProvider;
import com.galtatro.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Streaming reader for a backup file; all state is static, so only one import can run at a time.
 * The lists start empty at each startJsonStream, so an import that failed leaves nothing behind.
 */
class JsonRead
{
    private static final String debugTag = "JsonRead";
    /**
     * Shared cursor for every method here; it is null until startJsonStream runs, so calling
     * readJsonStream or closeJsonStream first throws NullPointerException.
     */
    private static JsonReader reader;
    /**
     * Each list gathers one table's rows in file order; because they are cleared only in
     * startJsonStream, a table that appears under two database keys appends to the same list.
     */
    private static final List<Company> _importCompanyList = new ArrayList<>();
    private static final List<Holder> _importHolderList = new ArrayList<>();
    private static final List<Account> _importAccountList = new ArrayList<>();
    private static final List<Policy> _importPolicyList = new ArrayList<>();
    private static final List<Reminder> _importReminderList = new ArrayList<>();
    /**
     * Unlike the five lists above it is package-visible and reassignable, and startJsonStream does
     * not clear it.
     */
    static List<Master> _importMasterList = new ArrayList<>();

    /**
     * Wraps the caller's stream and leaves the reader just inside the top-level object, which is
     * where readJsonStream expects it.
     */
    public static void startJsonStream(InputStream inputStream)throws IOException {
        _importCompanyList.clear();
        _importHolderList.clear();
        _importAccountList.clear();
        _importPolicyList.clear();
        _importReminderList.clear();
        // The charset is named explicitly so decoding does not depend on the device default; the
        // caller's stream is closed later through this reader by closeJsonStream.
        reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
        // A document that opens with anything else, such as a top-level array, makes this throw
        // IllegalStateException, with the reader already assigned.
        reader.beginObject();
    }

    /**
     * Needs readJsonStream to have consumed every top-level key first; endObject throws if a key
     * remains, and then close is not reached.
     */
    public static void closeJsonStream()throws IOException{
        reader.endObject();
        // Closing the JsonReader also closes the InputStreamReader and the stream handed to
        // startJsonStream.
        reader.close();
    }

    /**
     * The getters parse nothing; they return the static lists themselves, so call them after
     * readJsonStream, and expect a later startJsonStream to empty any list a caller still holds.
     */
    public static List<Company> readCompanyJsonStream() {
        return _importCompanyList;
    }
    public static List<Account> readAccountJsonStream() {
        return _importAccountList;
    }
    public static List<Holder> readHolderJsonStream() {
        return _importHolderList;
    }
    public static List<Policy> readPolicyJsonStream() {
        return _importPolicyList;
    }
    public static List<Reminder> readReminderJsonStream() {
        return _importReminderList;
    }


    /**
     * Expects each top-level key to map to an array holding exactly one object, whose first key
     * carries an int and whose other keys map table names to arrays of row objects, e.g.
     * {"db":[{"v":2,"t":[{...},{...}]}]}. It loops until the top-level object has no more keys and
     * leaves the reader before that object's closing brace for closeJsonStream.
     */
    public static void readJsonStream() throws IOException {
        while (reader.hasNext()) {
            // The database name is only traced; it does not affect which method handles a table.
            String databaseName = reader.nextName();
            Trace.info(debugTag,"databasename:"+databaseName);
            reader.beginArray();
            // The first array element must be an object; an empty array or a scalar element throws
            // IllegalStateException here.
            reader.beginObject();
            // skip the version tag and its number
            reader.nextName();
            // The value is read and discarded with no comparison, and the key's name is not
            // checked either; the value must fit an int, so 3 or "3" pass while 2.5 or "v3" throw
            // NumberFormatException.
            reader.nextInt();

            while (reader.hasNext()) {
                // Table names are matched exactly; the elements of an unrecognised table are
                // skipped.
                String name = reader.nextName();
                // Every per-table method starts inside the array at its first element and stops
                // when hasNext is false, so the array is opened here once for all branches; a
                // non-array value throws IllegalStateException.
                reader.beginArray();
                if(name.equals(CompanyDbProvider.COMPANY_TABLE_NAME)) {
                    readCompanyArray();
                }
                else if(name.equals(AccountDbProvider.ACCOUNT_TABLE_NAME)) {
                    readAccountArray();
                }
                else if(name.equals(HolderDbProvider.POLICYHOLDER_TABLE_NAME)) {
                    readHolderArray();
                }
                else if(name.equals(PolicyDbProvider.getPolicyTableName())) {
                    // The policy and reminder table names come from getter calls but are compared
                    // with equals just like the constants above.
                    readPolicyArray();
                }
                else if(name.equals(ReminderDbProvider.getGaltatroTableName()))
                {
                    readReminderArray();
                }
                else {
                    // skipValue drops an element with everything nested in it, so an unknown table
                    // may hold objects, arrays or scalars.
                    while (reader.hasNext()) {
                        reader.skipValue();
                    }
                }
                // Closing the array only works when every element was consumed.
                reader.endArray();
            }
            reader.endObject();
            // Requires the database array to hold just one object; a second object after the first
            // throws IllegalStateException here instead of being read.
            reader.endArray();
        }
    }

    /**
     * Turns each object in the company table array into a Company, leaving the reader at the
     * array's end for the caller's endArray. Switch case labels must be compile-time constants, so
     * the CompanyDbProvider keys used here are constant strings. No key fills companyid, so it
     * stays null.
     */
    private static void readCompanyArray() throws IOException
    {
        Trace.verbose(debugTag,"companyname:start");
        while (reader.hasNext())
        {
            // Each array element must itself be an object; a scalar or a nested array element
            // throws IllegalStateException.
            reader.beginObject();
            Company company = new Company();
            while (reader.hasNext())
            {
                String name = reader.nextName();
                Trace.verbose(debugTag,"name:"+name);
                // Keys other than the three listed are skipped with their value.
                switch (name)
                {
                    // No null check here: a null company name throws IllegalStateException from
                    // nextString, while a number such as 12 is kept as the text "12".
                    case CompanyDbProvider.COMPANYNAME:
                        company.companyname = reader.nextString();
                        Trace.verbose(debugTag,"companyname:"+company.companyname);
                        break;
                    case CompanyDbProvider.COMPANYPAYMENTLINK:
                        // peek inspects the value without consuming it. A null is consumed by
                        // skipValue, because nextString would throw on it, and is stored as "". A
                        // key that is missing altogether leaves the field null instead: an object
                        // with only a name and a null payment link yields companyname set,
                        // companypaymentlink "" and companyotherdetails null.
                        if (reader.peek() == JsonToken.NULL)
                        {
                            reader.skipValue();
                            company.companypaymentlink = "";
                        }
                        else
                        {
                            company.companypaymentlink = reader.nextString();
                        }
                        Trace.verbose(debugTag,"companypaymentlink:"+company.companypaymentlink);
                        break;
                    case CompanyDbProvider.COMPANYOTHERDETAILS:
                        if (reader.peek() == JsonToken.NULL)
                        {
                            reader.skipValue();
                            company.companyotherdetails = "";
                        }
                        else
                        {
                            company.companyotherdetails = reader.nextString();
                        }
                        Trace.verbose(debugTag,"companyotherdetails:"+company.companyotherdetails);
                        break;
                    // Consuming the unknown value is required; leaving it would make the next
                    // nextName call find a value instead of a name and throw.
                    default:
                        reader.skipValue();
                        break;
                }
            }
            // A row is added only after its closing brace is read, so an object that throws
            // partway through is never added.
            reader.endObject();
            _importCompanyList.add(company);
        }
        Trace.verbose(debugTag,"companyname:end");
    }

    /**
     * Same per-element pattern as readCompanyArray. holderid is not assigned here, and
     * holderdocument starts as "", so a missing document key leaves "" while the other missing
     * keys leave null.
     */
    private static void readHolderArray() throws IOException
    {
        while (reader.hasNext())
        {
            reader.beginObject();
            Holder holder = new Holder();
            while (reader.hasNext())
            {
                String name = reader.nextName();
                switch (name)
                {
                    case HolderDbProvider.POLICYHOLDERNAME:
                        // The holder name is the one holder value read without a null check; a
                        // null value throws IllegalStateException.
                        holder.policyholdername = reader.nextString();
                        Trace.verbose(debugTag,"policyholdername:"+holder.policyholdername);
                        break;
                    case HolderDbProvider.HOLDERDOB:
                        if (reader.peek() == JsonToken.NULL)
                        {
                            reader.skipValue();
                            holder.holderdob = "";
                        }
                        else
                        {
                            holder.holderdob = reader.nextString();
                        }
                        break;
                    case HolderDbProvider.HOLDEREMAILID:
                        if (reader.peek() == JsonToken.NULL)
                        {
                            reader.skipValue();
                            holder.holderemailid = "";
                        }
                        else
                        {
                            holder.holderemailid = reader.nextString();
                        }
                        break;
                    case HolderDbProvider.HOLDERPHONENO:
                        if (reader.peek() == JsonToken.NULL)
                        {
                            reader.skipValue();
                            holder.holderphoneno = "";
                        }
                        else
                        {
                            holder.holderphoneno = reader.nextString();
                        }
                        break;
                    // With the null-to-empty handling, a null document and a missing one both end
                    // as "".
                    case HolderDbProvider.HOLDERDOCUMENT:
                        if (reader.peek() == JsonToken.NULL)
                        {
                            reader.skipValue();
                            holder.holderdocument = "";
                        }
                        else
                        {
                            holder.holderdocument = reader.nextString();
                        }
                        break;
                    case HolderDbProvider.HOLDEROTHERDETAILS:
                        if (reader.peek() == JsonToken.NULL)
                        {
                            reader.skipValue();
                            holder.holderotherdetails = "";
                        }
                        else
                        {
                            holder.holderotherdetails = reader.nextString();
                        }
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            _importHolderList.add(holder);
        }
    }

    /**
     * Builds Account records the same way, and no key sets accountid. Title, username and password
     * must be strings or numbers, since a null there throws, while notes accepts null.
     */
    private static void readAccountArray() throws IOException
    {
        while (reader.hasNext())
        {
            reader.beginObject();
            Account account = new Account();
            while (reader.hasNext())
            {
                String name = reader.nextName();
                switch (name)
                {
                    case AccountDbProvider.ACCOUNTTITLE:
                        account.accounttitle = reader.nextString();
                        Trace.verbose(debugTag,"accounttitle:"+account.accounttitle);
                        break;
                    case AccountDbProvider.ACCOUNTUSERNAME:
                        account.accountusername = reader.nextString();
                        Trace.verbose(debugTag,"accountusername:"+account.accountusername);
                        break;
                    case AccountDbProvider.ACCOUNTPWD:
                        // Only a marker is traced for the password, never its value, unlike the
                        // other fields logged in this class.
                        account.accountpassword = reader.nextString();
                        Trace.verbose(debugTag,"accountpassword:read");
                        break;
                    case AccountDbProvider.ACCOUNTNOTES:
                        // Null notes become ""; absent notes stay null.
                        if (reader.peek() == JsonToken.NULL)
                        {
                            reader.skipValue();
                            account.accountnotes = "";
                        }
                        else
                        {
                            account.accountnotes = reader.nextString();
                        }

                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            _importAccountList.add(account);
        }
    }

    /**
     * Uses an if-else chain because the key names come from getter calls, which cannot serve as
     * switch case labels. The first matching branch wins. Only policynotes tolerates a null value;
     * every other recognised key throws IllegalStateException on null.
     */
    private static void readPolicyArray() throws IOException
    {
        Trace.verbose(debugTag,"readPolicyArray:start");
        while (reader.hasNext())
        {
            reader.beginObject();
            Policy policy = new Policy();
            while (reader.hasNext())
            {
                String name = reader.nextName();
                // A key matching none of the branches is skipped with its value.
                if(name.equals(PolicyDbProvider.getPolicyholdername()))
                {
                    policy.policyholdername = reader.nextString();
                    Trace.verbose(debugTag,"policyholdername:"+policy.policyholdername);
                }
                else if(name.equals(PolicyDbProvider.getPolicynumber()))
                {
                    policy.policynumber = reader.nextString();
                    Trace.verbose(debugTag,"policynumber:"+policy.policynumber);
                }
                else if(name.equals(PolicyDbProvider.getPolicyplan()))
                {
                    policy.policyplan = reader.nextString();
                    Trace.verbose(debugTag,"policyplan:"+policy.policyplan);
                }
                else if(name.equals(PolicyDbProvider.getPolicycompany()))
                {
                    policy.policycompany = reader.nextString();
                    Trace.verbose(debugTag,"policycompany:"+policy.policycompany);
                }
                else if(name.equals(PolicyDbProvider.getPolicysuminsured()))
                {
                    policy.policysuminsured = reader.nextString();
                    Trace.verbose(debugTag,"policysuminsured:"+policy.policysuminsured);
                }
                else if(name.equals(PolicyDbProvider.getPolicytermduration()))
                {
                    policy.policytermduration = reader.nextString();
                    Trace.verbose(debugTag,"policytermduration:"+policy.policytermduration);
                }
                else if(name.equals(PolicyDbProvider.getPolicypaymentmode()))
                {
                    policy.policypaymentmode = reader.nextString();
                    Trace.verbose(debugTag,"policypaymentmode:"+policy.policypaymentmode);
                }
                else if(name.equals(PolicyDbProvider.getPolicypremium()))
                {
                    // Numbers are kept as text by nextString, so a premium written as 1500 or
                    // "1500" both become "1500"; no value is parsed or range-checked.
                    policy.policypremium = reader.nextString();
                    Trace.verbose(debugTag,"policypremium:"+policy.policypremium);
                }
                else if(name.equals(PolicyDbProvider.getPolicydateofcommencement()))
                {
                    // Dates are stored as whatever text the file holds; nothing here checks their
                    // format.
                    policy.policycommencementdate = reader.nextString();
                    Trace.verbose(debugTag,"policycommencementdate:"+policy.policycommencementdate);
                }
                else if(name.equals(PolicyDbProvider.getPolicypaymentduedate1()))
                {
                    policy.policypaymentduedate1 = reader.nextString();
                    Trace.verbose(debugTag,"policypaymentduedate1:"+policy.policypaymentduedate1);
                }
                else if(name.equals(PolicyDbProvider.getPolicypaymentduedate2()))
                {
                    policy.policypaymentduedate2 = reader.nextString();
                    Trace.verbose(debugTag,"policypaymentduedate2:"+policy.policypaymentduedate2);
                }
                else if(name.equals(PolicyDbProvider.getPolicypaymentduedate3()))
                {
                    policy.policypaymentduedate3 = reader.nextString();
                    Trace.verbose(debugTag,"policypaymentduedate3:"+policy.policypaymentduedate3);
                }
                else if(name.equals(PolicyDbProvider.getPolicypaymentduedate4()))
                {
                    policy.policypaymentduedate4 = reader.nextString();
                    Trace.verbose(debugTag,"policypaymentduedate4:"+policy.policypaymentduedate4);
                }
                else if(name.equals(PolicyDbProvider.getPolicymaturatydate()))
                {
                    policy.policymaturitydate = reader.nextString();
                    Trace.verbose(debugTag,"policymaturitydate:"+policy.policymaturitydate);
                }
                else if(name.equals(PolicyDbProvider.getPolicyinsurancetype()))
                {
                    policy.policyinsurancetype = reader.nextString();
                    Trace.verbose(debugTag,"policyinsurancetype:"+policy.policyinsurancetype);
                }
                else if(name.equals(PolicyDbProvider.getPolicynotes()))
                {
                    // The notes key is the one policy field where null becomes "".
                    if(reader.peek() == JsonToken.NULL)
                    {
                        reader.skipValue();
                        policy.policynotes = "";
                    }
                    else
                    {
                        policy.policynotes = reader.nextString();
                    }

                    Trace.verbose(debugTag,"policynotes:"+policy.policynotes);
                }
                else
                {
                    reader.skipValue();
                }

            }
            reader.endObject();
            _importPolicyList.add(policy);
            // Traces the running row count after each policy, so a table of three rows logs 1, 2
            // and 3 before the final end line.
            Trace.verbose(debugTag,"readPolicyArray:end:"+_importPolicyList.size());
        }
        Trace.verbose(debugTag,"readPolicyArray:end");
    }

    /**
     * Builds Reminder records with the same if-else pattern and getter-named keys. Every key name
     * is traced before matching, unknown ones included. The ID key, payment-set, maturity-set,
     * send-SMS, send-email and the four payment alarm ids throw IllegalStateException on null; the
     * remaining recognised keys turn null into "".
     */
    private static void readReminderArray() throws IOException
    {
        while (reader.hasNext())
        {
            reader.beginObject();
            Reminder reminder = new Reminder();
            while (reader.hasNext())
            {
                String name = reader.nextName();
                Trace.verbose(debugTag,"name:"+name);
                // As with policies, an unmatched key is skipped with its value.
                if(name.equals(ReminderDbProvider.getGaltatroID()))
                {
                    // The ID key's value lands in policynumberId; a numeric value such as 42 is
                    // stored as "42".
                    reminder.policynumberId = reader.nextString();
                    Trace.verbose(debugTag,"policynumberId:"+reminder.policynumberId);
                }
                else if(name.equals(ReminderDbProvider.getPolicyIspaymentset()))
                {
                    reminder.policyispaymentset = reader.nextString();
                    Trace.verbose(debugTag,"policyispaymentset:"+reminder.policyispaymentset);
                }
                else if(name.equals(ReminderDbProvider.getPolicyIsmaturityset()))
                {
                    reminder.policyismaturityset = reader.nextString();
                    Trace.verbose(debugTag,"policyismaturityset:"+reminder.policyismaturityset);
                }
                else if(name.equals(ReminderDbProvider.getPolicyRemindertime()))
                {
                    // This and the other peek-guarded reminder fields turn null into "", while a
                    // missing key still leaves null.
                    if(reader.peek() == JsonToken.NULL)
                    {
                        reader.skipValue();
                        reminder.policyremindertime = "";
                    }
                    else
                    {
                        reminder.policyremindertime = reader.nextString();
                    }

                    Trace.verbose(debugTag,"policyremindertime:"+reminder.policyremindertime);
                }
                else if(name.equals(ReminderDbProvider.getPolicyAdvancedays()))
                {
                    if(reader.peek() == JsonToken.NULL)
                    {
                        reader.skipValue();
                        reminder.policyadvancedays = "";
                    }
                    else
                    {
                        reminder.policyadvancedays = reader.nextString();
                    }

                    Trace.verbose(debugTag,"policyadvancedays:"+reminder.policyadvancedays);
                }
                else if(name.equals(ReminderDbProvider.getPolicyIssendsms()))
                {
                    reminder.policyissendsms = reader.nextString();
                    Trace.verbose(debugTag,"policyissendsms:"+reminder.policyissendsms);
                }
                else if(name.equals(ReminderDbProvider.getPolicyPhonenumber()))
                {
                    if(reader.peek() == JsonToken.NULL)
                    {
                        reader.skipValue();
                        reminder.policyphonenumber = "";
                    }
                    else
                    {
                        reminder.policyphonenumber = reader.nextString();
                    }

                    Trace.verbose(debugTag,"policyphonenumber:"+reminder.policyphonenumber);
                }
                else if(name.equals(ReminderDbProvider.getPolicyEmailid()))
                {
                    if(reader.peek() == JsonToken.NULL)
                    {
                        reader.skipValue();
                        reminder.policyemailid = "";
                    }
                    else
                    {
                        reminder.policyemailid = reader.nextString();
                    }

                    Trace.verbose(debugTag,"policyemailid:"+reminder.policyemailid);
                }
                else if(name.equals(ReminderDbProvider.getPolicyIssendemail()))
                {
                    reminder.policyissendemail = reader.nextString();
                    Trace.verbose(debugTag,"policyissendemail:"+reminder.policyissendemail);
                }
                else if(name.equals(ReminderDbProvider.getAlarmIdarray()))
                {
                    // policyalarmidarray is read as a single string, so the file must hold it as
                    // text; a real JSON array here makes nextString throw IllegalStateException.
                    if(reader.peek() == JsonToken.NULL)
                    {
                        reader.skipValue();
                        reminder.policyalarmidarray = "";
                    }
                    else
                    {
                        reminder.policyalarmidarray = reader.nextString();
                    }

                    Trace.verbose(debugTag,"policyalarmidarray:"+reminder.policyalarmidarray);
                }
                else if(name.equals(ReminderDbProvider.getPolicyAlarmid1()))
                {
                    // The four payment alarm ids need a string or a number; null throws, unlike
                    // the maturity and snooze alarm ids below.
                    reminder.policypaymentalarmid1 = reader.nextString();
                    Trace.verbose(debugTag,"policypaymentalarmid1:"+reminder.policypaymentalarmid1);
                }
                else if(name.equals(ReminderDbProvider.getPolicyAlarmid2()))
                {
                    reminder.policypaymentalarmid2 = reader.nextString();
                    Trace.verbose(debugTag,"policypaymentalarmid2:"+reminder.policypaymentalarmid2);
                }
                else if(name.equals(ReminderDbProvider.getPolicyAlarmid3()))
                {
                    reminder.policypaymentalarmid3 = reader.nextString();
                    Trace.verbose(debugTag,"policypaymentalarmid3:"+reminder.policypaymentalarmid3);
                }
                else if(name.equals(ReminderDbProvider.getPolicyAlarmid4()))
                {
                    reminder.policypaymentalarmid4 = reader.nextString();
                    Trace.verbose(debugTag,"policypaymentalarmid4:"+reminder.policypaymentalarmid4);
                }
                else if(name.equals(ReminderDbProvider.getPolicyMalarmid()))
                {
                    if(reader.peek() == JsonToken.NULL)
                    {
                        reader.skipValue();
                        reminder.policymaturityalarmid = "";
                    }
                    else
                    {
                        reminder.policymaturityalarmid = reader.nextString();
                    }

                    Trace.verbose(debugTag,"policymaturityalarmid:"+reminder.policymaturityalarmid);
                }
                else if(name.equals(ReminderDbProvider.getPolicySalarmid()))
                {
                    if(reader.peek() == JsonToken.NULL)
                    {
                        reader.skipValue();
                        reminder.policysnoozealarmid = "";
                    }
                    else
                    {
                        reminder.policysnoozealarmid = reader.nextString();
                    }

                    Trace.verbose(debugTag,"policysnoozealarmid:"+reminder.policysnoozealarmid);
                }
                else if(name.equals(ReminderDbProvider.getPolicySpaymenttype()))
                {
                    if(reader.peek() == JsonToken.NULL)
                    {
                        reader.skipValue();
                        reminder.policysnoozepaymenttype = "";
                    }
                    else
                    {
                        reminder.policysnoozepaymenttype = reader.nextString();
                    }

                    Trace.verbose(debugTag,"policysnoozepaymenttype:"+reminder.policysnoozepaymenttype);
                }
                else if(name.equals(ReminderDbProvider.getPolicySoption()))
                {
                    if(reader.peek() == JsonToken.NULL)
                    {
                        reader.skipValue();
                        reminder.policysnoozeoption = "";
                    }
                    else
                    {
                        reminder.policysnoozeoption = reader.nextString();
                    }

                    Trace.verbose(debugTag,"policysnoozeoption:"+reminder.policysnoozeoption);
                }
                else if(name.equals(ReminderDbProvider.getAutoBackupAlarmId()))
                {
                    if(reader.peek() == JsonToken.NULL)
                    {
                        reader.skipValue();
                        reminder.autobackupalarmid = "";
                    }
                    else
                    {
                        reminder.autobackupalarmid = reader.nextString();
                    }

                    Trace.verbose(debugTag,"autobackupalarmid:"+reminder.autobackupalarmid);
                }
                else if(name.equals(ReminderDbProvider.getPolicyMarkPremiumAsPaid()))
                {
                    if(reader.peek() == JsonToken.NULL)
                    {
                        reader.skipValue();
                        reminder.policymarkpremiumaspaid = "";
                    }
                    else
                    {
                        reminder.policymarkpremiumaspaid = reader.nextString();
                    }

                    Trace.verbose(debugTag,"policymarkpremiumaspaid:"+reminder.policymarkpremiumaspaid);
                }
                else
                {
                    // Without this skip, the next nextName call would meet a value and throw.
                    reader.skipValue();
                }
            }
            // Rows append in file order; if the reminder table appears under more than one
            // database key, the later rows follow the earlier ones in the same list.
            reader.endObject();
            _importReminderList.add(reminder);
        }
    }
}
