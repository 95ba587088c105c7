/*
 * Backs up the app's company, holder, account, policy and reminder records to a JSON stream and
 * restores them from one. On export, ToJson fills static per-type lists by reading each provider's
 * database through cursors. It passes the lists to JsonWrite between startJsonStream and
 * closeJsonStream, then empties them. On import, ToDatabase has JsonRead parse the stream into
 * static import lists, then inserts each record through the ContentResolver only when no matching
 * record exists, matched by name, title or policy number. The lists and the Context are static, so
 * every call shares them.
 */
package com.galtatro.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.galtatro.AccountDbProvider;
import com.galtatro.CompanyDbProvider;
import com.galtatro.Database;
import com.galtatro.HolderDbProvider;
import com.galtatro.MasterDbProvider;
import com.galtatro.PolicyDbProvider;
import com.galtatro.ReminderDbProvider;
import com.galtatro.Trace;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Has only static fields and static methods; every call works on the same shared lists and
 * Context.
 */
public class Convert {
    private static final String debugTag = "Convert";

    /**
     * Export buffers filled by the prepareExport methods and emptied at the end of ToJson; they
     * are final, so they are cleared rather than replaced.
     */
    private static final List<Company> _exportCompanyList = new ArrayList<Company>();
    private static final List<Holder> _exportHolderList = new ArrayList<Holder>();
    private static final List<Account> _exportAccountList = new ArrayList<Account>();
    private static final List<Policy> _exportPolicyList = new ArrayList<Policy>();
    private static final List<Reminder> _exportReminderList = new ArrayList<Reminder>();
    private static final List<Master> _exportMasterList = new ArrayList<Master>();

    /**
     * Not final because runAsyncToDatabase replaces each with the list JsonRead returns; the
     * master import list below stays final and is only cleared.
     */
    private static List<Company> _importCompanyList = new ArrayList<Company>();
    private static List<Holder> _importHolderList= new ArrayList<Holder>();
    private static List<Account> _importAccountList = new ArrayList<Account>();
    private static List<Policy> _importPolicyList = new ArrayList<Policy>();
    private static List<Reminder> _importReminderList= new ArrayList<Reminder>();
    private static final List<Master> _importMasterList= new ArrayList<Master>();

    /**
     * Set at the start of ToJson and runAsyncToDatabase; the save helpers and the reminder lookup
     * use it for the ContentResolver, so it must be set before any import helper runs.
     */
    private static Context _ctx;

    /**
     * Joins the public Downloads directory path with a fixed file name, e.g. a getPath() result of
     * /storage/emulated/0/Download gives /storage/emulated/0/Download/database.xml; it neither
     * creates the file nor checks that storage is mounted.
     */
    public static String getBackupJsonFileName() {
        // The null start value is always overwritten before the return.
        String filename = null;
        System.out.println("inside newfilename()");

        String foldername = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getPath();
        filename = foldername + "/database.xml";
        Trace.verbose(debugTag, "new file name: "+filename);
        return filename;
    }

    /* This function will back up all the database to Json file */
    public static void ToJson(Context ctx,OutputStream out) {
        // Stored in the shared field; the export helpers below read the providers' databases
        // directly and do not use it.
        _ctx = ctx;

        try {
            // The write calls below take no stream argument, so JsonWrite must keep the one opened
            // here; it has to run before any of them.
            JsonWrite.startJsonStream(out);

             // Every list is filled before anything is written. Each prepare method catches its
             // own exceptions, so a failing type contributes whatever rows it read before the
             // failure, possibly none.
             prepareExportCompanyList();
             prepareExportHolderList();
             prepareExportAccountList();
             prepareExportPolicyList();
             prepareExportReminderList();

            // This call order fixes the order of the sections in the JSON output.
            JsonWrite.writeAccountJsonStream(_exportAccountList);
            JsonWrite.writeHolderJsonStream(_exportHolderList);
            JsonWrite.writePolicyJsonStream(_exportPolicyList);
            JsonWrite.writeCompanyJsonStream(_exportCompanyList);
            JsonWrite.writeReminderJsonStream(_exportReminderList);

            // Finishes the JSON document opened by startJsonStream.
            JsonWrite.closeJsonStream();

            // Reached only when nothing above threw; clearing keeps the static lists from carrying
            // rows into the next export.
            _exportCompanyList.clear();
            _exportAccountList.clear();
            _exportHolderList.clear();
            _exportPolicyList.clear();
            _exportMasterList.clear();
            _exportReminderList.clear();
        } catch (FileNotFoundException e) {
            // ToJson returns void, so a failure shows only in this printed stack trace.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the company database's sqlite_master and sends every entry name except the two
     * SQLite/Android bookkeeping tables to prepareExportcompanyTable. Every row of each such table
     * becomes one Company, and an exception from any table ends the whole scan.
     */
    private static void prepareExportCompanyList() {
        try {
            Cursor c = CompanyDbProvider.db.rawQuery(
                    "SELECT * FROM sqlite_master", new String[] {});
            // The loop runs until moveToNext steps past the last row, where position equals count;
            // on an empty cursor moveToFirst leaves position at count 0, so the body never runs.
            c.moveToFirst();
            while (c.getPosition() < c.getCount()) {
                String tableName = c.getString(c.getColumnIndex("name"));

                // android_metadata holds the database locale and sqlite_sequence the AUTOINCREMENT
                // counters; neither has record columns.
                if (!(tableName.equals("android_metadata") || tableName
                        .equals("sqlite_sequence"))) {
                    prepareExportcompanyTable(tableName);
                }
                c.moveToNext();

            }
            // Closed only on the normal path; an exception jumps straight to the catch.
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads three named columns from every row of the given table into new Company objects;
     * getColumnIndex returns -1 for a table that lacks one of those columns.
     */
    private static void prepareExportcompanyTable(String tableName) {

        // The table name is joined into the SQL text because a table name cannot be passed as a
        // bound ? argument.
        String selectQuery = "select * from " + tableName;
        Cursor cursor = CompanyDbProvider.db.rawQuery(selectQuery,
                new String[] {});
        Trace.info(debugTag, "Start exporting table " + tableName);
        cursor.moveToFirst();
        while (cursor.getPosition() < cursor.getCount()) {
            Company company = new Company();
            company.companyname = cursor.getString(cursor
                    .getColumnIndex(CompanyDbProvider.COMPANYNAME));
            company.companypaymentlink = cursor.getString(cursor
                    .getColumnIndex(CompanyDbProvider.COMPANYPAYMENTLINK));
            company.companyotherdetails = cursor.getString(cursor
                    .getColumnIndex(CompanyDbProvider.COMPANYOTHERDETAILS));
            // Rows are appended without any duplicate check, so matching rows from several tables
            // all reach the backup.
            _exportCompanyList.add(company);
            cursor.moveToNext();
        }

        cursor.close();

    }

    /**
     * Same sqlite_master scan as the company export, run against the holder database.
     */
    private static void prepareExportHolderList() {
        try {
            Cursor c = HolderDbProvider.db.rawQuery(
                    "SELECT * FROM sqlite_master", new String[] {});
            c.moveToFirst();
            while (c.getPosition() < c.getCount()) {
                String tableName = c.getString(c.getColumnIndex("name"));

                if (!(tableName.equals("android_metadata") || tableName
                        .equals("sqlite_sequence"))) {
                    prepareExportHolderTable(tableName);
                }
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies six holder columns from every row of the given table into Holder objects; the date of
     * birth is kept as the stored string.
     */
    private static void prepareExportHolderTable(String tableName) {

        String selectQuery = "select * from " + tableName;
        Cursor cursor = HolderDbProvider.db.rawQuery(selectQuery,
                new String[] {});
        Trace.info(debugTag, "Start exporting table " + tableName);

        cursor.moveToFirst();
        while (cursor.getPosition() < cursor.getCount()) {
            Holder holder = new Holder();

            holder.policyholdername = cursor.getString(cursor
                    .getColumnIndex(HolderDbProvider.POLICYHOLDERNAME));
            holder.holderdob = cursor.getString(cursor
                    .getColumnIndex(HolderDbProvider.HOLDERDOB));
            // Logs each row's date of birth at info level while exporting.
            Trace.info(debugTag, "holderdob:"+holder.holderdob);
            holder.holderemailid = cursor.getString(cursor
                    .getColumnIndex(HolderDbProvider.HOLDEREMAILID));
            holder.holderphoneno = cursor.getString(cursor
                    .getColumnIndex(HolderDbProvider.HOLDERPHONENO));
            holder.holderdocument = cursor.getString(cursor
                    .getColumnIndex(HolderDbProvider.HOLDERDOCUMENT));
            holder.holderotherdetails = cursor.getString(cursor
                    .getColumnIndex(HolderDbProvider.HOLDEROTHERDETAILS));

            _exportHolderList.add(holder);
            cursor.moveToNext();
        }

        cursor.close();

    }

    /**
     * Same scan again, but the database handle comes from AccountDbProvider.getDb() rather than a
     * static field.
     */
    private static void prepareExportAccountList() {
        try {
            Cursor c = AccountDbProvider.getDb().rawQuery(
                    "SELECT * FROM sqlite_master", new String[] {});
            c.moveToFirst();
            while (c.getPosition() < c.getCount()) {
                String tableName = c.getString(c.getColumnIndex("name"));

                if (!(tableName.equals("android_metadata") || tableName
                        .equals("sqlite_sequence"))) {
                    prepareExportAccountTable(tableName);
                }
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies title, user name, password and notes from every row into Account objects, reading
     * each value as the stored string.
     */
    private static void prepareExportAccountTable(String tableName) {

        String selectQuery = "select * from " + tableName;
        Cursor cursor = AccountDbProvider.getDb().rawQuery(selectQuery,
                new String[] {});

        Trace.info(debugTag, "Start exporting table " + tableName);
        cursor.moveToFirst();
        while (cursor.getPosition() < cursor.getCount()) {
            Account account = new Account();

            account.accounttitle = cursor.getString(cursor
                    .getColumnIndex(AccountDbProvider.ACCOUNTTITLE));
            account.accountusername = cursor.getString(cursor
                    .getColumnIndex(AccountDbProvider.ACCOUNTUSERNAME));
            account.accountpassword = cursor.getString(cursor
                    .getColumnIndex(AccountDbProvider.ACCOUNTPWD));
            account.accountnotes = cursor.getString(cursor
                    .getColumnIndex(AccountDbProvider.ACCOUNTNOTES));

            _exportAccountList.add(account);
            cursor.moveToNext();
        }

        cursor.close();
    }
    /////////////////
    //	Policy Export info
    //////////////////
    private static  void prepareExportPolicyList()  {
        try {

            // Same sqlite_master scan on the policy database, with one extra log line per table
            // before it is read.
            Cursor c=PolicyDbProvider.getDb().rawQuery("SELECT * FROM sqlite_master",new String[]{});
            c.moveToFirst();
            while(c.getPosition()<c.getCount())
            {               String tableName = c.getString(c.getColumnIndex("name"));
                if(!(tableName.equals("android_metadata") || tableName.equals("sqlite_sequence")))
                {
                    Trace.info(debugTag, "Start prepareExportPolicyTable table " + tableName);
                    prepareExportPolicyTable(tableName);
                }
                c.moveToNext();
            }
            c.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies 16 columns per row into a Policy; column names come from PolicyDbProvider getters,
     * and getString returns every value as text, so numeric columns such as premium are exported
     * as strings.
     */
    private static void prepareExportPolicyTable(String policytable) {

        String selectQuery="select * from "+policytable;
        Cursor cursor;
        cursor=PolicyDbProvider.getDb().rawQuery(selectQuery,new String[]{});

        Trace.info(debugTag, "Start exporting table " + policytable);
        cursor.moveToFirst();
        while(cursor.getPosition()<cursor.getCount())
        {
            Policy policy = new Policy();

            policy.policynumber = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicynumber()));
            policy.policyholdername = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicyholdername()));
            policy.policyplan = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicyplan()));
            policy.policycompany =cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicycompany()));
            policy.policypaymentmode = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicypaymentmode()));
            policy.policycommencementdate = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicydateofcommencement()));
            // The four payment due dates are fixed slots; savePolicy writes back the same four.
            policy.policypaymentduedate1 = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicypaymentduedate1()));
            policy.policypaymentduedate2 = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicypaymentduedate2()));
            policy.policypaymentduedate3 = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicypaymentduedate3()));
            policy.policypaymentduedate4 = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicypaymentduedate4()));

            policy.policypremium = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicypremium()));
            policy.policysuminsured = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicysuminsured()));
            policy.policymaturitydate = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicymaturatydate()));
            policy.policytermduration = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicytermduration()));
            policy.policyinsurancetype = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicyinsurancetype()));
            policy.policynotes = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicynotes()));

            _exportPolicyList.add(policy);
            cursor.moveToNext();
        }

        cursor.close();

    }
    //////////////////////////////////
    //
    //	Master Settings info
    //
    ///////////////////////////////////

    public static  void prepareExportMasterList()  {
        // Public, unlike the other prepare methods, and not called from ToJson; whatever it
        // gathers goes into _exportMasterList.
        try {

            Cursor c=MasterDbProvider.getDb().rawQuery("SELECT * FROM sqlite_master",new String[]{});
            c.moveToFirst();
            while(c.getPosition()<c.getCount())
            {               String tableName = c.getString(c.getColumnIndex("name"));
                if(!(tableName.equals("android_metadata") || tableName.equals("sqlite_sequence")))
                {
                    prepareExportMasterTable(tableName);
                }
                c.moveToNext();
            }
            c.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not read the cursor's values: for each row it adds the result of
     * Database.get_master_settings(null), so a table with three rows adds three results of that
     * call.
     */
    private static void prepareExportMasterTable(String mastertable) {

        String selectQuery="select * from "+mastertable;
        Cursor cursor;
        cursor=MasterDbProvider.getDb().rawQuery(selectQuery,new String[]{});

        Trace.info(debugTag, "Start exporting table " + mastertable);
        cursor.moveToFirst();
        while(cursor.getPosition()<cursor.getCount())
        {
            // The cursor is only used to count rows here.
            Master master = Database.get_master_settings(null);

            _exportMasterList.add(master);
            cursor.moveToNext();
        }

        cursor.close();
    }

    /////////////////
    // Reminder List Export
    ////////////////
    private static  void prepareExportReminderList()  {
        // Reads one table named by ReminderDbProvider instead of scanning sqlite_master like the
        // other exports.
        try {
            prepareExportReminderTable(ReminderDbProvider.getGaltatroTableName());

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies 20 reminder columns from every row into Reminder objects; saveReminder writes back
     * the same 20 on import.
     */
    private static void prepareExportReminderTable(String remindertable) {

        String selectQuery="select * from "+remindertable;
        Cursor cursor;
        cursor=ReminderDbProvider.getDb().rawQuery(selectQuery,new String[]{});

        Trace.info(debugTag, "Start exporting table " + remindertable);
        cursor.moveToFirst();

        while(cursor.getPosition()<cursor.getCount())
        {
            Reminder reminder = new Reminder();

            // This ID column is the key importReminderTable uses to decide whether a reminder
            // already exists.
            reminder.policynumberId = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getGaltatroID()));
            Trace.verbose(debugTag, "exporting table policynumberId" + reminder.policynumberId);
            reminder.policyispaymentset = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyIspaymentset()));
            reminder.policyismaturityset = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyIsmaturityset()));
            reminder.policyissendsms = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyIssendsms()));
            reminder.policyissendemail = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyIssendemail()));
            reminder.policyadvancedays =cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyAdvancedays()));
            reminder.policyalarmidarray =cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getAlarmIdarray()));

            reminder.policyemailid =cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyEmailid()));

            reminder.policymaturityalarmid = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyMalarmid()));

            reminder.policypaymentalarmid1 = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyAlarmid1()));
            reminder.policypaymentalarmid2 = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyAlarmid2()));
            reminder.policypaymentalarmid3 = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyAlarmid3()));
            reminder.policypaymentalarmid4 = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyAlarmid4()));
            reminder.policyphonenumber = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyPhonenumber()));
            reminder.policyremindertime = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyRemindertime()));

            reminder.policysnoozealarmid = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicySalarmid()));
            reminder.policysnoozeoption=cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicySoption()));
            reminder.policysnoozepaymenttype=cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicySpaymenttype()));

            reminder.autobackupalarmid = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getAutoBackupAlarmId()));

            // Logged together with the ID so each row's paid flag can be traced during export.
            reminder.policymarkpremiumaspaid = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyMarkPremiumAsPaid()));
            Trace.debug(debugTag, "export remindertable: policy no:"
                    +reminder.policynumberId
                    +" policymarkpremiumaspaid:"
                    +reminder.policymarkpremiumaspaid);

            _exportReminderList.add(reminder);
            cursor.moveToNext();
        }
        cursor.close();
    }
    //////////////////////////////////////////
    //
    //	Import Json file to Database.
    //
    //
    /////////////////////////////////////////

    private static boolean runAsyncToDatabase(Context ctx,
                                           InputStream in) {
        // Must be set before the import helpers below, which all reach the ContentResolver through
        // it.
        _ctx = ctx;
        try {
            // The whole stream is parsed into memory first; each read call returns a list that
            // replaces the matching static field.
            JsonRead.startJsonStream(in);
            JsonRead.readJsonStream();

            _importCompanyList = JsonRead.readCompanyJsonStream();
            _importAccountList = JsonRead.readAccountJsonStream();
            _importHolderList = JsonRead.readHolderJsonStream();
            _importPolicyList = JsonRead.readPolicyJsonStream();
            _importReminderList = JsonRead.readReminderJsonStream();

            // The stream is closed before any insert, so the inserts work only from the in-memory
            // lists.
            JsonRead.closeJsonStream();

            Trace.verbose(debugTag, "convert:start");
            // Companies, accounts, holders, policies, then reminders; each helper inserts only
            // records not already present.
            importCompanyTable();
            importAccountTable();
            importHolderTable();
            importPolicyTable();
            importReminderTable();
            Trace.info(debugTag, "convert:end");

            // Empties the lists so the next import starts fresh.
            _importCompanyList.clear();
            _importAccountList.clear();
            _importHolderList.clear();
            _importPolicyList.clear();
            _importMasterList.clear();
            _importReminderList.clear();

        } catch (FileNotFoundException e) {
            // This catch must come before the IOException one, since FileNotFoundException is a
            // subclass and Java rejects a subclass catch after its superclass.
            e.printStackTrace();
            return false;
        } catch (IOException | IllegalStateException e) {
            // An IllegalStateException thrown while reading or inserting also gives false, and any
            // inserts already made stay; other runtime exceptions propagate to the caller.
            e.printStackTrace();
            return false;
        }
        // True only means every step finished; every record may still have been skipped as already
        // present.
        return true;
    }
    /* Returns false when the backup could not be read; nothing is imported then. */
    public static boolean ToDatabase(Context ctx, InputStream in) {
        // Runs on the caller's thread; no thread or task is started here.
        return runAsyncToDatabase(ctx, in);
    }

    /**
     * Inserts a company only when Database.get_company_detail returns null for its name; for
     * example, a backed-up company whose name is already stored is skipped even if its other
     * fields differ.
     */
    private static void importCompanyTable() {
        Trace.info(debugTag, "importCompanyTable");
        for(int i=0;i<_importCompanyList.size();i++) {
            Company com = _importCompanyList.get(i);
            Company foundcomp;

            // The lookup goes through the shared _ctx set by runAsyncToDatabase.
            foundcomp = Database.get_company_detail(_ctx,com.companyname);
			/* If company does not exist is DB, save to DB */
            if (foundcomp == null) {
                saveCompany(com); /* Save to DB */
            }
        }
    }

    /**
     * Deduplicates on account title alone; an existing title keeps its stored user name and
     * password.
     */
    private static void importAccountTable() {
        Trace.info(debugTag, "importAccountTable");
        for(int i=0;i<_importAccountList.size();i++) {
            Account account = _importAccountList.get(i);
            if (Database.is_account_exist_in_record(_ctx,account.accounttitle) == false) {
                saveAccount(account); /* Save to DB */
            }
        }
    }

    /**
     * Deduplicates on the holder's name alone.
     */
    private static void importHolderTable() {
        Trace.info(debugTag, "importAccountTable");
        for(int i=0;i<_importHolderList.size();i++) {
            Holder holder = _importHolderList.get(i);

            if (Database.is_policyholder_exist_in_record(_ctx,holder.policyholdername) == false) {
                saveHolder(holder); /* Save to DB */
            }
        }
    }

    /**
     * Deduplicates on policy number; get_policy_details returning null means the number is not
     * stored yet.
     */
    private static void importPolicyTable() {

        for(int i=0;i<_importPolicyList.size();i++) {
            Trace.info(debugTag,"importPolicyTable:"+i+"size="+_importPolicyList.size());
            Policy policy = _importPolicyList.get(i);

            if (Database.get_policy_details(_ctx,policy.policynumber) == null) {
                Trace.info(debugTag,"policynumber:"+policy.policynumber);

                savePolicy(policy); /* Save to DB */
            }
            else {
                Trace.info(debugTag,"exist policynumber:"+policy.policynumber);
            }
        }
    }

    /**
     * Deduplicates on the reminder's ID column through the local query helper below.
     */
    private static void importReminderTable() {

        for(int i=0;i<_importReminderList.size();i++) {
            Reminder reminder = _importReminderList.get(i);

            if (is_policy_number_exist_in_reminder_record(reminder.policynumberId) == false) {
                saveReminder(reminder); /* Save to DB */
                Trace.info(debugTag,"importReminderList:"+i+"/"+_importReminderList.size()+":policynumber:"+reminder.policynumberId);
            } else {
                Trace.info(debugTag,"importReminderList:"+i+"/"+_importReminderList.size()+":policynumber:"+reminder.policynumberId+", Already exist !!");
            }
        }
    }

    /**
     * The insert goes through the ContentResolver, so the company provider's insert decides what
     * is stored; the returned Uri is not used.
     */
    private static void saveCompany(Company com){
        ContentValues values = new ContentValues();
        values.put(CompanyDbProvider.COMPANYNAME,com.companyname);
        values.put(CompanyDbProvider.COMPANYPAYMENTLINK, com.companypaymentlink);
        values.put(CompanyDbProvider.COMPANYOTHERDETAILS, com.companyotherdetails);

        _ctx.getContentResolver().insert(CompanyDbProvider.getCompanyContentUri(), values);
    }

    /**
     * Stores the four account fields exactly as read from the backup.
     */
    private static void saveAccount(Account account) {
        ContentValues values = new ContentValues();
        values.put(AccountDbProvider.ACCOUNTTITLE, account.accounttitle);
        values.put(AccountDbProvider.ACCOUNTUSERNAME, account.accountusername);
        values.put(AccountDbProvider.ACCOUNTPWD, account.accountpassword);
        values.put(AccountDbProvider.ACCOUNTNOTES, account.accountnotes);
        _ctx.getContentResolver().insert(AccountDbProvider.getAccountContentUri(), values);
    }

    /**
     * Writes six holder columns; the null-to-empty change below also alters the Holder object
     * inside the import list.
     */
    private static void saveHolder(Holder holder) {
        ContentValues values = new ContentValues();
        values.put(HolderDbProvider.POLICYHOLDERNAME,holder.policyholdername);
        values.put(HolderDbProvider.HOLDERDOB, holder.holderdob);
        values.put(HolderDbProvider.HOLDEREMAILID, holder.holderemailid);
        values.put(HolderDbProvider.HOLDERPHONENO, holder.holderphoneno);
        // Store an empty string when the holder has no document
        if (holder.holderdocument == null) {
            holder.holderdocument = "";
        }
        // After the check above this value is never null.
        values.put(HolderDbProvider.HOLDERDOCUMENT,holder.holderdocument);
        values.put(HolderDbProvider.HOLDEROTHERDETAILS, holder.holderotherdetails);
        _ctx.getContentResolver().insert(HolderDbProvider.getPolicyholderContentUri(), values);

    }
    /**
     * Writes the same 16 policy columns the export reads and logs each value at verbose level
     * before inserting.
     */
    private static  void savePolicy(Policy policy) {

        ContentValues values = new ContentValues();
        Trace.verbose(debugTag, "--------------------------------------------------------------");

        values.put(PolicyDbProvider.getPolicynumber(),policy.policynumber);
        Trace.verbose(debugTag, policy.policynumber);

        values.put(PolicyDbProvider.getPolicyholdername(), policy.policyholdername);
        Trace.verbose(debugTag, policy.policyholdername);

        values.put(PolicyDbProvider.getPolicyplan(), policy.policyplan);
        Trace.verbose(debugTag, policy.policyplan);

        values.put(PolicyDbProvider.getPolicycompany(), policy.policycompany);
        Trace.verbose(debugTag, policy.policycompany);

        values.put(PolicyDbProvider.getPolicydateofcommencement(), policy.policycommencementdate);
        Trace.verbose(debugTag, policy.policycommencementdate);

        values.put(PolicyDbProvider.getPolicysuminsured(), policy.policysuminsured);
        Trace.verbose(debugTag, policy.policysuminsured);

        values.put(PolicyDbProvider.getPolicytermduration(), policy.policytermduration);
        Trace.verbose(debugTag, policy.policytermduration);

        values.put(PolicyDbProvider.getPolicypaymentmode(), policy.policypaymentmode);
        Trace.verbose(debugTag, policy.policypaymentmode);

        values.put(PolicyDbProvider.getPolicypremium(), policy.policypremium);
        Trace.verbose(debugTag, policy.policypremium);

        values.put(PolicyDbProvider.getPolicypaymentduedate1(), policy.policypaymentduedate1);
        Trace.verbose(debugTag, policy.policypaymentduedate1);

        values.put(PolicyDbProvider.getPolicypaymentduedate2(), policy.policypaymentduedate2);
        Trace.verbose(debugTag, policy.policypaymentduedate2);

        values.put(PolicyDbProvider.getPolicypaymentduedate3(), policy.policypaymentduedate3);
        Trace.verbose(debugTag, policy.policypaymentduedate3);

        values.put(PolicyDbProvider.getPolicypaymentduedate4(), policy.policypaymentduedate4);
        Trace.verbose(debugTag, policy.policypaymentduedate4);

        values.put(PolicyDbProvider.getPolicymaturatydate(), policy.policymaturitydate);
        Trace.verbose(debugTag, policy.policymaturitydate);

        // A backup entry without an insurance type gets the default "Life Insurance"; the
        // assignment also changes the Policy object in the import list.
        if (policy.policyinsurancetype == null) {
            Trace.verbose(debugTag, "policyinsurancetype is null, override to default value");
            policy.policyinsurancetype = "Life Insurance";
        }
        values.put(PolicyDbProvider.getPolicyinsurancetype(), policy.policyinsurancetype);
        Trace.verbose(debugTag, policy.policyinsurancetype);
        values.put(PolicyDbProvider.getPolicynotes(), policy.policynotes);
        Trace.verbose(debugTag, policy.policynotes);
        Trace.verbose(debugTag, "-----end----");
        // Uses the content URI constant directly, unlike the other saves, which call getter
        // methods.
        _ctx.getContentResolver().insert(PolicyDbProvider.POLICYDETAILS_CONTENT_URI, values);
    }

    /**
     * Writes all 20 reminder columns read by prepareExportReminderTable, including stored alarm
     * IDs, as text values.
     */
    private static void saveReminder(Reminder reminder) {

        ContentValues values=new ContentValues();

        values.put(ReminderDbProvider.getGaltatroID(), reminder.policynumberId);
        values.put(ReminderDbProvider.getPolicyIspaymentset(), reminder.policyispaymentset);
        values.put(ReminderDbProvider.getPolicyIsmaturityset(), reminder.policyismaturityset);
        values.put(ReminderDbProvider.getPolicyIssendsms(), reminder.policyissendsms);
        values.put(ReminderDbProvider.getPolicyIssendemail(), reminder.policyissendemail);
        values.put(ReminderDbProvider.getAlarmIdarray(), reminder.policyalarmidarray);

        values.put(ReminderDbProvider.getPolicySalarmid(), reminder.policysnoozealarmid);
        values.put(ReminderDbProvider.getPolicyMalarmid(), reminder.policymaturityalarmid);
        values.put(ReminderDbProvider.getPolicyAlarmid1(), reminder.policypaymentalarmid1);
        values.put(ReminderDbProvider.getPolicyAlarmid2(), reminder.policypaymentalarmid2);
        values.put(ReminderDbProvider.getPolicyAlarmid3(), reminder.policypaymentalarmid3);
        values.put(ReminderDbProvider.getPolicyAlarmid4(), reminder.policypaymentalarmid4);
        values.put(ReminderDbProvider.getPolicyRemindertime(), reminder.policyremindertime);
        values.put(ReminderDbProvider.getPolicyAdvancedays(), reminder.policyadvancedays);
        values.put(ReminderDbProvider.getPolicyPhonenumber(), reminder.policyphonenumber);
        values.put(ReminderDbProvider.getPolicyEmailid(), reminder.policyemailid);

        values.put(ReminderDbProvider.getPolicySoption(), reminder.policysnoozeoption);
        values.put(ReminderDbProvider.getPolicySpaymenttype(), reminder.policysnoozepaymenttype);
        values.put(ReminderDbProvider.getAutoBackupAlarmId(), reminder.autobackupalarmid);

        values.put(ReminderDbProvider.getPolicyMarkPremiumAsPaid(), reminder.policymarkpremiumaspaid);

        // Inserted through the reminder content URI, the same one the existence check queries.
        _ctx.getContentResolver().insert(ReminderDbProvider.getGaltatroTableUri(), values);
    }


    /**
     * Returns true when at least one reminder row has the given value in the ID column. The value
     * is bound through a ? argument, and a null argument becomes the text "null" through
     * String.valueOf, so only a row storing that text matches.
     */
    private static boolean is_policy_number_exist_in_reminder_record(String policynumber) {
        String[] projection={ReminderDbProvider.getGaltatroID(),
                ReminderDbProvider.getPolicyIspaymentset(),
                ReminderDbProvider.getPolicyIsmaturityset(),
                ReminderDbProvider.getPolicyRemindertime(),
                ReminderDbProvider.getPolicyAdvancedays(),
                ReminderDbProvider.getPolicyIssendsms(),
                ReminderDbProvider.getPolicyPhonenumber(),
                ReminderDbProvider.getPolicyIssendemail(),
                ReminderDbProvider.getPolicyEmailid(),
                ReminderDbProvider.getAlarmIdarray()};

        // The projection lists ten columns, but only whether a row exists is used.
        Cursor entries = null;
        String selection = ReminderDbProvider.getGaltatroID() +"=?";
        String[] selectionArgs = {String.valueOf(policynumber)};
        entries= _ctx.getContentResolver().query(ReminderDbProvider.getGaltatroTableUri(), projection, selection, selectionArgs, null);

        // A null cursor counts as "not found", so the caller inserts the reminder.
        if (entries == null) {
            return false;
        }
        // No row means no match; the cursor is closed before returning.
        if (entries.moveToFirst() != true) {
            entries.close();
            return false;
        }

        // At least one row matched, so the reminder already exists and the caller skips it.
        entries.close();
        return true;
    }

}
