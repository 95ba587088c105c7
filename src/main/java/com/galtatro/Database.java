/*
 * Wraps the app's content providers in static helpers that turn Cursor rows into the backup model
 * objects (Master, Policy, Holder, Account, Company, Reminder) and turn those objects, or
 * caller-built ContentValues, into inserts, updates and deletes. Each read builds a projection
 * from the provider classes' column names and queries the provider URI, optionally with a bound
 * "column = ?" selection. It then reads the first row or walks all rows and closes the cursor once
 * the values are copied. Lookups that find nothing return null, lists included, rather than an
 * empty result, so callers must check for null. Reminder rows are keyed by _ID, which holds a
 * policy number or the auto-backup alarm name, and the two default-row inserts look the key up
 * first so they do not add a second row.
 */
package com.galtatro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.widget.Toast;

import com.galtatro.backup.Account;
import com.galtatro.backup.Company;
import com.galtatro.backup.Holder;
import com.galtatro.backup.Master;
import com.galtatro.backup.Policy;
import com.galtatro.backup.Reminder;

import java.util.ArrayList;
import java.util.List;

public class Database {
    /**
     * Tag passed to Trace by some methods; others pass "" or the literal "Database", so log
     * filtering on this tag alone misses those messages.
     */
    private static final String debugTag = "Database";
    /**
     * Reads the master settings through the master provider and copies six setting columns into a
     * Master. Only the first row is read, so any further rows are ignored. Returns null when the
     * resolver gives no cursor or the cursor has no rows. _ID is projected but not copied into the
     * result.
     */
    public static Master get_master_settings(Context context)
    {
        // Every column read below must be in this projection, because getColumnIndex returns -1
        // for a column the cursor lacks and getString(-1) then throws.
        String[] projection = { BaseColumns._ID, MasterDbProvider.MASTERPASSWORD, MasterDbProvider.MASTERPWDRECOVERYNO, MasterDbProvider.MASTERBACKUPEMAILID, MasterDbProvider.MASTERELAPSEDTIMEDIFF,
                MasterDbProvider.MASTERTIMEZONEID, MasterDbProvider.MASTERBACKUPTIME};
        Cursor cursor = context.getContentResolver().query(MasterDbProvider.MASTER_CONTENT_URI, projection, null, null, null);
        // A null cursor from the resolver is handled the same way as an empty table: the caller
        // simply gets null.
        if (cursor == null) return null;
        else if (!cursor.moveToFirst())
        {
            cursor.close();
            return null;
        }

        Master master = new Master();
        // Values are kept as the strings the cursor returns; a SQL NULL in a column leaves the
        // matching Master field null.
        master.masterpassword = cursor.getString(cursor.getColumnIndex(MasterDbProvider.MASTERPASSWORD));
        master.masterbackupemailid =  cursor.getString(cursor.getColumnIndex(MasterDbProvider.MASTERBACKUPEMAILID));
        master.masterelapsedtimediff =  cursor.getString(cursor.getColumnIndex(MasterDbProvider.MASTERELAPSEDTIMEDIFF));
        master.masterbackuptime =  cursor.getString(cursor.getColumnIndex(MasterDbProvider.MASTERBACKUPTIME));
        master.masterpwdrecoverysmsno =  cursor.getString(cursor.getColumnIndex(MasterDbProvider.MASTERPWDRECOVERYNO));
        master.mastertimezoneid =   cursor.getString(cursor.getColumnIndex(MasterDbProvider.MASTERTIMEZONEID));
        cursor.close();
        return master;
    }
    /**
     * Looks up one policy by its number and copies its columns into a Policy, or returns null when
     * there is no cursor or no matching row. If several rows share the number, only the first one
     * the provider returns is used. The policy id column is projected but not copied, so the
     * result does not carry the row id.
     */
    public static Policy get_policy_details(Context context, String policyNumber)
    {
        String[] projection = { PolicyDbProvider.getPolicyid(),  PolicyDbProvider.getPolicynumber(),PolicyDbProvider.getPolicyholdername(), PolicyDbProvider.getPolicyplan(),
                PolicyDbProvider.getPolicysuminsured(),PolicyDbProvider.getPolicydateofcommencement(), PolicyDbProvider.getPolicycompany(),PolicyDbProvider.getPolicytermduration(),
                PolicyDbProvider.getPolicypaymentmode(), PolicyDbProvider.getPolicypremium(),PolicyDbProvider.getPolicypaymentduedate1(),
                PolicyDbProvider.getPolicypaymentduedate2(), PolicyDbProvider.getPolicypaymentduedate3(),PolicyDbProvider.getPolicypaymentduedate4(),
                PolicyDbProvider.getPolicymaturatydate(), PolicyDbProvider.getPolicyinsurancetype(),PolicyDbProvider.getPolicynotes()
              };
        // The number is passed as a bound "?" argument rather than pasted into the SQL, so quotes
        // or other special characters in it are matched literally.
        String selection = PolicyDbProvider.getPolicynumber() + " = ? ";
        // String.valueOf turns a null number into the four-letter text "null", so a null argument
        // searches for that text and not for SQL NULL.
        String[] selectionArgs = {String.valueOf(policyNumber)};
        Cursor cursor = context.getContentResolver().query(PolicyDbProvider.POLICYDETAILS_CONTENT_URI, projection, selection, selectionArgs, null);
        if (cursor == null) return null;
        else if (!cursor.moveToFirst())
        {
            cursor.close();
            return null;
        }

        Policy policy = new Policy();
        // This mapping block and the one in get_all_policy copy the same sixteen fields; a new
        // policy column has to be added to both, and to both projections.
        policy.policynumber = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicynumber()));
        policy.policyholdername = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicyholdername()));
        policy.policyplan = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicyplan()));
        policy.policycompany =  cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicycompany()));
        policy.policysuminsured =  cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicysuminsured()));
        policy.policycommencementdate =  cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicydateofcommencement()));
        policy.policytermduration =  cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicytermduration()));
        policy.policypaymentmode = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicypaymentmode()));
        policy.policypremium = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicypremium()));
        policy.policypaymentduedate1 = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicypaymentduedate1()));
        policy.policypaymentduedate2 = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicypaymentduedate2()));
        policy.policypaymentduedate3 = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicypaymentduedate3()));
        policy.policypaymentduedate4 = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicypaymentduedate4()));
        policy.policymaturitydate = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicymaturatydate()));
        policy.policyinsurancetype = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicyinsurancetype()));
        policy.policynotes = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicynotes()));

        cursor.close();
        return policy;
    }

    /**
     * Returns every policy row as a Policy list in the provider's default order, since no sort
     * order is passed. Returns null when the table is empty.
     */
    public static List<Policy> get_all_policy(Context context){

        String[] projection = { PolicyDbProvider.getPolicyid(),  PolicyDbProvider.getPolicynumber(),PolicyDbProvider.getPolicyholdername(), PolicyDbProvider.getPolicyplan(),
                PolicyDbProvider.getPolicysuminsured(),PolicyDbProvider.getPolicydateofcommencement(), PolicyDbProvider.getPolicycompany(),PolicyDbProvider.getPolicytermduration(),
                PolicyDbProvider.getPolicypaymentmode(), PolicyDbProvider.getPolicypremium(),PolicyDbProvider.getPolicypaymentduedate1(),
                PolicyDbProvider.getPolicypaymentduedate2(), PolicyDbProvider.getPolicypaymentduedate3(),PolicyDbProvider.getPolicypaymentduedate4(),
                PolicyDbProvider.getPolicymaturatydate(), PolicyDbProvider.getPolicyinsurancetype(),PolicyDbProvider.getPolicynotes()
        };
        Cursor cursor = context.getContentResolver().query(PolicyDbProvider.POLICYDETAILS_CONTENT_URI, projection, null, null, null);
        // Only a non-null but empty cursor returns null here. A null cursor falls through, the
        // null checks inside the loop skip its body, and the method returns an empty list instead.
        if (cursor != null && !cursor.moveToFirst())
        {
            Trace.info(debugTag, "get_all_policy: no data");
            cursor.close();
            return null;
        }

        List<Policy> policyList = new ArrayList<>();
        // A do-while is needed because moveToFirst has already placed the cursor on row one; a
        // while loop on moveToNext alone would skip that first row.
        do
        {
            if ( cursor != null )
            {
                Policy policy = new Policy();
                policy.policynumber = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicynumber()));
                policy.policyholdername = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicyholdername()));
                policy.policyplan = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicyplan()));
                policy.policycompany =  cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicycompany()));
                policy.policysuminsured =  cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicysuminsured()));
                policy.policycommencementdate =  cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicydateofcommencement()));
                policy.policytermduration =  cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicytermduration()));
                policy.policypaymentmode = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicypaymentmode()));
                policy.policypremium = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicypremium()));
                policy.policypaymentduedate1 = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicypaymentduedate1()));
                policy.policypaymentduedate2 = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicypaymentduedate2()));
                policy.policypaymentduedate3 = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicypaymentduedate3()));
                policy.policypaymentduedate4 = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicypaymentduedate4()));
                policy.policymaturitydate = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicymaturatydate()));
                policy.policyinsurancetype = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicyinsurancetype()));
                policy.policynotes = cursor.getString(cursor.getColumnIndex(PolicyDbProvider.getPolicynotes()));

                policyList.add(policy);
            }
        }while(cursor != null && cursor.moveToNext());


       if ( cursor != null ) cursor.close();
        return policyList;
    }

    /**
     * Inserts a new policy row built from the Policy fields, with no existence check here, so
     * whether a duplicate number is refused depends on the provider. A failure is logged with the
     * policy number and rethrown, so the caller sees it.
     */
    static void save_policy_record(Context context, Policy policy){
        ContentValues values = new ContentValues();
        values.put(PolicyDbProvider.getPolicynumber(), policy.policynumber);
        values.put(PolicyDbProvider.getPolicyholdername(), policy.policyholdername);
        values.put(PolicyDbProvider.getPolicyplan(), policy.policyplan);
        values.put(PolicyDbProvider.getPolicycompany(), policy.policycompany);
        values.put(PolicyDbProvider.getPolicydateofcommencement(), policy.policycommencementdate);
        values.put(PolicyDbProvider.getPolicysuminsured(),policy.policysuminsured);
        values.put(PolicyDbProvider.getPolicytermduration(), policy.policytermduration);
        values.put(PolicyDbProvider.getPolicypaymentmode(), policy.policypaymentmode);
        values.put(PolicyDbProvider.getPolicypremium(), policy.policypremium);
        values.put(PolicyDbProvider.getPolicypaymentduedate1(), policy.policypaymentduedate1);
        values.put(PolicyDbProvider.getPolicypaymentduedate2(), policy.policypaymentduedate2);
        values.put(PolicyDbProvider.getPolicypaymentduedate3(), policy.policypaymentduedate3);
        values.put(PolicyDbProvider.getPolicypaymentduedate4(), policy.policypaymentduedate4);
        values.put(PolicyDbProvider.getPolicymaturatydate(), policy.policymaturitydate);
        values.put(PolicyDbProvider.getPolicyinsurancetype(), policy.policyinsurancetype);
        values.put(PolicyDbProvider.getPolicynotes(), policy.policynotes);


        try {
            // The URI returned by insert is not used, so the caller has no handle on the new row.
            context.getContentResolver().insert(PolicyDbProvider.POLICYDETAILS_CONTENT_URI, values);
            Trace.debug("",policy.policynumber+" add policy record success");
        } catch (Exception e){
            Trace.error("",policy.policynumber+" add policy record failed: "+e.toString());
            // Rethrowing the caught Exception compiles without a throws clause because the try
            // block only calls methods that throw unchecked exceptions, so Java's precise rethrow
            // treats e as unchecked.
            throw (e);
        }
    }


    /**
     * Returns true when at least one policy row has exactly this company value. The match uses the
     * database's "=" on the bound argument, not the case-insensitive Java compare used by the
     * exist_in_record methods below.
     */
    static boolean is_companyname_used_in_policy_data(Context context, String companyName){

        boolean status = false;
        String[] projection = { PolicyDbProvider.getPolicyid(),  PolicyDbProvider.getPolicynumber(), PolicyDbProvider.getPolicycompany()
        };
        String selection = PolicyDbProvider.getPolicycompany() + " = ? ";
        String[] selectionArgs = {String.valueOf(companyName)};
        Cursor cursor = context.getContentResolver().query(PolicyDbProvider.POLICYDETAILS_CONTENT_URI, projection, selection, selectionArgs, null);
        // Unlike the readers above, there is no null-cursor check here, so the method needs the
        // query to return a cursor.
        if (!cursor.moveToFirst())
        {
            cursor.close();
            return status;
        }
        // Only the presence of a first row matters; no column value is read, so the projection
        // just keeps the fetched row small.
        status = true;
        cursor.close();
        return status;
    }



    /**
     * Returns true when the holder table has no rows or the query gives no cursor, and false as
     * soon as one row exists. No column is read.
     */
    public static boolean is_policyholder_list_empty(Context context)
    {
        boolean status = false;
        String[] projection = { HolderDbProvider.getPolicyholderId(), HolderDbProvider.POLICYHOLDERNAME
        };
        String selection = null;
        Cursor cursor = context.getContentResolver().query(HolderDbProvider.getPolicyholderContentUri(), projection, selection, null, null);
        if (cursor == null) return true;
        else if (!cursor.moveToFirst())
        {
            cursor.close();
            return true;
        }

        cursor.close();
        return status;
    }



    /**
     * Same presence test as is_companyname_used_in_policy_data, but matching the holder-name
     * column of policy rows against policyholdername.
     */
    static boolean is_policyholdername_used_in_policy_data(Context context, String policyholdername){

        boolean status = false;
        String[] projection = { PolicyDbProvider.getPolicyid(),  PolicyDbProvider.getPolicynumber(), PolicyDbProvider.getPolicyholdername()
        };
        String selection = PolicyDbProvider.getPolicyholdername() + " = ? ";
        String[] selectionArgs = {String.valueOf(policyholdername)};
        Cursor cursor = context.getContentResolver().query(PolicyDbProvider.POLICYDETAILS_CONTENT_URI, projection, selection, selectionArgs, null);
        if (!cursor.moveToFirst())
        {
            cursor.close();
            return status;
        }
        status = true;
        cursor.close();
        return status;
    }

    /**
     * Returns every account, including its id, as an Account list, or null when the table is
     * empty; the empty case is logged at error level.
     */
    public static List<Account> get_all_account(Context context)
    {
        String[] projection = {AccountDbProvider.getAccountId(), AccountDbProvider.ACCOUNTTITLE,  AccountDbProvider.ACCOUNTUSERNAME,
                AccountDbProvider.ACCOUNTPWD, AccountDbProvider.ACCOUNTNOTES,
        };
        Cursor cursor = context.getContentResolver().query(AccountDbProvider.getAccountContentUri(), projection, null, null, null);
        // No null-cursor check here either, so this relies on the query returning a cursor.
        if ( !cursor.moveToFirst() )
        {
            Trace.error(debugTag, "get_all_account: no data");
            cursor.close();
            return null;
        }
        List<Account> accountList = new ArrayList<>();
        do
        {
            Account account = new Account();
            account.accountid = cursor.getString(cursor.getColumnIndex(AccountDbProvider.getAccountId()));
            account.accounttitle = cursor.getString(cursor.getColumnIndex(AccountDbProvider.ACCOUNTTITLE));
            account.accountusername = cursor.getString(cursor.getColumnIndex(AccountDbProvider.ACCOUNTUSERNAME));
            account.accountpassword = cursor.getString(cursor.getColumnIndex(AccountDbProvider.ACCOUNTPWD));
            account.accountnotes = cursor.getString(cursor.getColumnIndex(AccountDbProvider.ACCOUNTNOTES));

            accountList.add(account);
        }while( cursor.moveToNext() );

        cursor.close();
        return accountList;
    }

    /**
     * Fetches one account by id, copying title, user name, password and notes, or returns null
     * when no row matches.
     */
    public static Account get_account_detail(Context context, String accountId) {

        String[] projection = {AccountDbProvider.getAccountId(), AccountDbProvider.ACCOUNTTITLE,  AccountDbProvider.ACCOUNTUSERNAME,
                AccountDbProvider.ACCOUNTPWD, AccountDbProvider.ACCOUNTNOTES
        };
        String selection = AccountDbProvider.getAccountId() + " = ? ";
        String[] selectionArgs = {String.valueOf(accountId)};
        Cursor cursor = context.getContentResolver().query(AccountDbProvider.getAccountContentUri(), projection, selection, selectionArgs, null);
        if (!cursor.moveToFirst())
        {
            cursor.close();
            return null;
        }

        Account account = new Account();
        // The id column is projected but not copied, so accountid in the result keeps the Account
        // default rather than the id searched for.
        account.accounttitle = cursor.getString(cursor.getColumnIndex(AccountDbProvider.ACCOUNTTITLE));
        account.accountusername = cursor.getString(cursor.getColumnIndex(AccountDbProvider.ACCOUNTUSERNAME));
        account.accountpassword = cursor.getString(cursor.getColumnIndex(AccountDbProvider.ACCOUNTPWD));
        account.accountnotes =  cursor.getString(cursor.getColumnIndex(AccountDbProvider.ACCOUNTNOTES));


        cursor.close();
        return account;
    }

    /**
     * Fetches every account title and checks it in Java, returning true as soon as one equals
     * aTitle ignoring case, so "Mail" matches "MAIL". The selection is null, so the whole table is
     * read and the scan stops at the first match.
     */
    public static  boolean is_account_exist_in_record(Context context, String aTitle) {
        boolean status = false;
        //only the title is compared, case-insensitively
        String[] projection = { AccountDbProvider.getAccountId(), AccountDbProvider.ACCOUNTTITLE
        };

        //run the query and get the result into cursor
        Cursor cursor = context.getContentResolver().query(AccountDbProvider.getAccountContentUri(), projection, null, null, null);

        //if no data, return false, as the key does not exist in the database
        if (cursor == null  || !cursor.moveToFirst()) {
            cursor.close();
            return status;
        }

        // Each exit closes the cursor: the match path closes it before returning true, and the end
        // of the loop closes it before returning false.
        do{
                String text = cursor.getString (cursor.getColumnIndex(AccountDbProvider.ACCOUNTTITLE));

                // compareToIgnoreCase returns 0 only when both strings have the same length and
                // every character matches after case folding; any other result counts as a
                // different title.
                int isEqual = text.compareToIgnoreCase(aTitle);

                if ( isEqual == 0 )
                {
                    status = true; //the key already exist in the database
                    cursor.close();
                    return status;
                }
        }while(cursor.moveToNext());

        cursor.close(); //cleanup
        return status;
    }


    /**
     * Same case-insensitive scan as is_account_exist_in_record, applied to holder names. The other
     * projected columns are fetched but only the name column is read.
     */
    public static  boolean is_policyholder_exist_in_record(Context context, String holdername) {
        boolean status = false;
        //only the holder name is compared, case-insensitively
        String[] projection = { HolderDbProvider.getPolicyholderId(), HolderDbProvider.POLICYHOLDERNAME, HolderDbProvider.HOLDERDOB ,
                HolderDbProvider.HOLDEREMAILID,HolderDbProvider.HOLDERPHONENO,HolderDbProvider.HOLDERDOCUMENT,HolderDbProvider.HOLDEROTHERDETAILS
        };

        //run the query and get the result into cursor
        Cursor cursor = context.getContentResolver().query(HolderDbProvider.getPolicyholderContentUri(),projection, null, null, null);

        //if no data, return false, as the key does not exist in the database
        if (cursor == null  || !cursor.moveToFirst()) {
            cursor.close();
            return status;
        }

        do{
            String text = cursor.getString (cursor.getColumnIndex(HolderDbProvider.POLICYHOLDERNAME));

            int isEqual = text.compareToIgnoreCase(holdername);

            if ( isEqual == 0 )
            {
                status = true; //the key already exist in the database
                cursor.close();
                return status;
            }
        }while(cursor.moveToNext());

        cursor.close(); //cleanup
        return status;
    }

    /**
     * Returns all holders, each with its id and details, as a Holder list, or null when the table
     * is empty; the empty case is logged at error level.
     */
    public static List<Holder> get_all_policyholder(Context context)
    {
        String[] projection = {HolderDbProvider.getPolicyholderId(), HolderDbProvider.POLICYHOLDERNAME,  HolderDbProvider.HOLDERDOB, HolderDbProvider.HOLDEREMAILID,
                HolderDbProvider.HOLDERPHONENO, HolderDbProvider.HOLDERDOCUMENT,HolderDbProvider.HOLDEROTHERDETAILS
        };
        Cursor cursor = context.getContentResolver().query(HolderDbProvider.getPolicyholderContentUri(), projection, null, null, null);
        // No null-cursor check, so the query must return a cursor.
        if ( !cursor.moveToFirst() )
        {
            Trace.error(debugTag, "get_all_policyholder: no data");
            cursor.close();
            return null;
        }
        List<Holder> holderList = new ArrayList<>();
        do
        {
            Holder holder = new Holder();
            holder.holderid = cursor.getString(cursor.getColumnIndex(HolderDbProvider.getPolicyholderId()));
            holder.policyholdername = cursor.getString(cursor.getColumnIndex(HolderDbProvider.POLICYHOLDERNAME));
            holder.holderdob = cursor.getString(cursor.getColumnIndex(HolderDbProvider.HOLDERDOB));
            holder.holderemailid =  cursor.getString(cursor.getColumnIndex(HolderDbProvider.HOLDEREMAILID));
            holder.holderphoneno =  cursor.getString(cursor.getColumnIndex(HolderDbProvider.HOLDERPHONENO));
            holder.holderdocument =  cursor.getString(cursor.getColumnIndex(HolderDbProvider.HOLDERDOCUMENT));
            holder.holderotherdetails =  cursor.getString(cursor.getColumnIndex(HolderDbProvider.HOLDEROTHERDETAILS));

            holderList.add(holder);
        }while(cursor.moveToNext());

        cursor.close();
        return holderList;
    }


    /**
     * Fetches one holder by the getPolicyholderId() column and copies all seven columns, id
     * included, or returns null when no row matches.
     */
    public static Holder get_holder_detail(Context context, String policyholderId) {

        String[] projection = {HolderDbProvider.getPolicyholderId(),HolderDbProvider.POLICYHOLDERNAME,HolderDbProvider.HOLDERDOB,
                HolderDbProvider.HOLDERPHONENO, HolderDbProvider.HOLDEREMAILID, HolderDbProvider.HOLDERDOCUMENT, HolderDbProvider.HOLDEROTHERDETAILS
        };
        String selection = HolderDbProvider.getPolicyholderId() + " = ? ";
        String[] selectionArgs = {String.valueOf(policyholderId)};
        Cursor cursor = context.getContentResolver().query(HolderDbProvider.getPolicyholderContentUri(), projection, selection, selectionArgs, null);
        if (!cursor.moveToFirst())
        {
            cursor.close();
            return null;
        }

        Holder holder = new Holder();
        holder.holderid = cursor.getString(cursor.getColumnIndex(HolderDbProvider.getPolicyholderId()));
        holder.policyholdername =  cursor.getString(cursor.getColumnIndex(HolderDbProvider.POLICYHOLDERNAME));
        holder.holderdob = cursor.getString(cursor.getColumnIndex(HolderDbProvider.HOLDERDOB));
        holder.holderphoneno = cursor.getString(cursor.getColumnIndex(HolderDbProvider.HOLDERPHONENO));
        holder.holderemailid = cursor.getString(cursor.getColumnIndex(HolderDbProvider.HOLDEREMAILID));
        holder.holderdocument = cursor.getString(cursor.getColumnIndex(HolderDbProvider.HOLDERDOCUMENT));
        holder.holderotherdetails = cursor.getString(cursor.getColumnIndex(HolderDbProvider.HOLDEROTHERDETAILS));

        cursor.close();
        return holder;
    }

    /**
     * Fetches one holder by name (the getUniqueId() column), or null when none matches.
     */
    public static Holder get_holder_detail_by_name(Context context, String Uname) {

        String[] projection = {HolderDbProvider.getPolicyholderId(),HolderDbProvider.POLICYHOLDERNAME,HolderDbProvider.HOLDERDOB,
                HolderDbProvider.HOLDERPHONENO, HolderDbProvider.HOLDEREMAILID, HolderDbProvider.HOLDERDOCUMENT, HolderDbProvider.HOLDEROTHERDETAILS
        };
        String selection = HolderDbProvider.getUniqueId() + " = ? ";
        String[] selectionArgs = {String.valueOf(Uname)};
        Cursor cursor = context.getContentResolver().query(HolderDbProvider.getPolicyholderContentUri(), projection, selection, selectionArgs, null);
        if (!cursor.moveToFirst())
        {
            cursor.close();
            return null;
        }

        // Same mapping as get_holder_detail; only the selection column differs, so the two copies
        // must stay in step when a holder column is added.
        Holder holder = new Holder();
        holder.holderid = cursor.getString(cursor.getColumnIndex(HolderDbProvider.getPolicyholderId()));
        holder.policyholdername =  cursor.getString(cursor.getColumnIndex(HolderDbProvider.POLICYHOLDERNAME));
        holder.holderdob = cursor.getString(cursor.getColumnIndex(HolderDbProvider.HOLDERDOB));
        holder.holderphoneno = cursor.getString(cursor.getColumnIndex(HolderDbProvider.HOLDERPHONENO));
        holder.holderemailid = cursor.getString(cursor.getColumnIndex(HolderDbProvider.HOLDEREMAILID));
        holder.holderdocument = cursor.getString(cursor.getColumnIndex(HolderDbProvider.HOLDERDOCUMENT));
        holder.holderotherdetails = cursor.getString(cursor.getColumnIndex(HolderDbProvider.HOLDEROTHERDETAILS));

        cursor.close();
        return holder;
    }

    /**
     * Applies the caller's ContentValues to every holder row whose getUniqueId() column equals
     * name. The changed-row count is ignored, so a name with no match changes nothing and reports
     * nothing. The parameter order (values, name, context) differs from the other helpers.
     */
    public static void update_holder_record_by_name(ContentValues values, String name, Context context) {
        String _selection = HolderDbProvider.getUniqueId() + " = ? ";
        String[] _args = {name};
        context.getContentResolver().update(HolderDbProvider.getPolicyholderContentUri(), values, _selection, _args);
    }

    /**
     * Inserts a holder row from the Holder fields. holderid is not put into the values. Failures
     * are logged and swallowed, unlike save_policy_record, so the caller gets no sign that the
     * insert failed.
     */
    public static void add_holder_record(Context context, Holder holder) {
        ContentValues values = new ContentValues();
        values.put(HolderDbProvider.POLICYHOLDERNAME, holder.policyholdername);

        values.put(HolderDbProvider.HOLDERDOB, holder.holderdob);
        values.put(HolderDbProvider.HOLDERPHONENO, holder.holderphoneno);
        values.put(HolderDbProvider.HOLDEREMAILID, holder.holderemailid);
        values.put(HolderDbProvider.HOLDERDOCUMENT,holder.holderdocument);
        values.put(HolderDbProvider.HOLDEROTHERDETAILS, holder.holderotherdetails);

        try {
            context.getContentResolver().insert(HolderDbProvider.getPolicyholderContentUri(), values);
            Trace.debug("",holder.policyholdername+" add holder record success");
        } catch (Exception e){
            Trace.error("",holder.policyholdername+" add holder record failed: "+e.toString());
        }
    }


    /**
     * Deletes every company row, because a null selection and null arguments give a delete with no
     * WHERE clause.
     */
    public static void company_delete_all(Context context) {
         context.getContentResolver().delete(CompanyDbProvider.getCompanyContentUri(), null, null);
    }



    /**
     * Inserts a company row from name, payment link and other details; companyid is not put.
     * Exceptions are caught and logged only at debug level, so a failed insert is silent to the
     * caller.
     */
    public static void add_company_record(Context context, Company company) {
        ContentValues values = new ContentValues();
        values.put(CompanyDbProvider.COMPANYNAME, company.companyname);
        values.put(CompanyDbProvider.COMPANYPAYMENTLINK,company.companypaymentlink);
        values.put(CompanyDbProvider.COMPANYOTHERDETAILS, company.companyotherdetails);

        try {
            context.getContentResolver().insert(CompanyDbProvider.getCompanyContentUri(), values);
            Trace.debug("",company.companyname + " add company record success");
        } catch ( Exception e) {
            Trace.debug("",company.companyname + " add company record failed:"+e.toString());
        }
    }

    /**
     * Deletes companies whose name equals companyName and shows a toast. Success is reported only
     * when exactly one row was removed, so zero rows and two rows with the same name both show the
     * failure text, even though the second case did delete them. Toast needs a thread with a
     * Looper, normally the UI thread.
     */
    public static void delete_company(Context context, String companyName) {
        int row =0 ;
        String[] selectionArgs = {String.valueOf(companyName)};
        row = context.getContentResolver().delete(CompanyDbProvider.getCompanyContentUri(), CompanyDbProvider.COMPANYNAME + " = ? ", selectionArgs);
        if ( row == 1 ) {
            Toast.makeText(context, "Company deleted successfuly", Toast.LENGTH_SHORT).show();

        } else Toast.makeText(context, "Company delete failed", Toast.LENGTH_SHORT).show();
    }


    /**
     * Fetches a company by exact name, with its id, or returns null when none matches; with
     * duplicate names only the first row returned is used.
     */
    public static Company get_company_detail(Context context, String companyname)
    {
        String[] projection = {CompanyDbProvider.getCompanyId(), CompanyDbProvider.COMPANYNAME,CompanyDbProvider.COMPANYPAYMENTLINK,CompanyDbProvider.COMPANYOTHERDETAILS
        };
        String selection = CompanyDbProvider.COMPANYNAME + " = ? ";
        String[] selectionArgs = {String.valueOf(companyname)};
        Cursor cursor = context.getContentResolver().query(CompanyDbProvider.getCompanyContentUri(), projection, selection, selectionArgs, null);
        if (!cursor.moveToFirst())
        {
            cursor.close();
            return null;
        }

        Company company = new Company();
        company.companyid = cursor.getString(cursor.getColumnIndex(CompanyDbProvider.getCompanyId()));
        company.companyname = cursor.getString(cursor.getColumnIndex(CompanyDbProvider.COMPANYNAME));
        company.companypaymentlink = cursor.getString(cursor.getColumnIndex(CompanyDbProvider.COMPANYPAYMENTLINK));
        company.companyotherdetails = cursor.getString(cursor.getColumnIndex(CompanyDbProvider.COMPANYOTHERDETAILS));

        cursor.close();
        return company;
    }


    /**
     * Returns every company, each with its id, as a list, or null when the table is empty; unlike
     * the account and holder lists, the empty case is not logged.
     */
    public static List<Company> get_all_company(Context context){

        String[] projection = {CompanyDbProvider.getCompanyId(), CompanyDbProvider.COMPANYNAME, CompanyDbProvider.COMPANYPAYMENTLINK, CompanyDbProvider.COMPANYOTHERDETAILS
        };
        Cursor cursor = context.getContentResolver().query(CompanyDbProvider.getCompanyContentUri(), projection, null, null, null);
        if (!cursor.moveToFirst())
        {
            cursor.close();
            return null;
        }

        List<Company> companyList = new ArrayList<>();
        do
        {
            Company company = new Company();
            company.companyid = cursor.getString(cursor.getColumnIndex(CompanyDbProvider.getCompanyId()));
            company.companyname = cursor.getString(cursor.getColumnIndex(CompanyDbProvider.COMPANYNAME));
            company.companypaymentlink = cursor.getString(cursor.getColumnIndex(CompanyDbProvider.COMPANYPAYMENTLINK));
            company.companyotherdetails = cursor.getString(cursor.getColumnIndex(CompanyDbProvider.COMPANYOTHERDETAILS));
            companyList.add(company);
        }while(cursor.moveToNext());

        cursor.close();
        return companyList;
    }



    /**
     * Deletes the reminder row whose _ID equals id. Exactly one deleted row is logged as success;
     * any other count, including zero, is logged as failure. Nothing is returned to the caller.
     */
    public static void delete_reminder_preference(String id, Context context) {

        int row =0 ;
        String[] selectionArgs = {String.valueOf(id)};
        row = context.getContentResolver().delete(ReminderDbProvider.POLICYREMINDERSETTINGS_CONTENT_URI, BaseColumns._ID +" = ? ", selectionArgs);
        if ( row == 1 ) {
            Trace.debug(debugTag,"delete_reminder_preference_from_database:" + row);
        }
        else {
            Trace.error(debugTag,"delete_reminder_preference_from_database: fail !!!" + row);
        }
    }

    /**
     * True when a reminder row exists for this policy number; only the existence of a row
     * matters, no column is read.
     */
    public static boolean is_reminder_exist_in_record(Context context, String policynumber) {

        String[] projection = {ReminderDbProvider.getGaltatroID(),ReminderDbProvider.getPolicyIspaymentset(),ReminderDbProvider.getPolicyIsmaturityset(),
                ReminderDbProvider.getPolicyRemindertime(), ReminderDbProvider.getPolicyAdvancedays(), ReminderDbProvider.getPolicyIssendsms(), ReminderDbProvider.getPolicyPhonenumber(),
                ReminderDbProvider.getPolicyIssendemail(), ReminderDbProvider.getPolicyEmailid(), ReminderDbProvider.getAlarmIdarray(), ReminderDbProvider.getAutoBackupAlarmId()
        };
        // This check uses getGaltatroID() on getGaltatroTableUri(), not the _ID column and
        // POLICYREMINDERSETTINGS_CONTENT_URI that the other reminder methods select on.
        String selection = ReminderDbProvider.getGaltatroID() + " = ? ";
        String[] selectionArgs = {String.valueOf(policynumber)};
        Cursor cursor = context.getContentResolver().query(ReminderDbProvider.getGaltatroTableUri(), projection, selection, selectionArgs, null);

        if (!cursor.moveToFirst())
        {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }



    /**
     * Reads the reminder row whose _ID equals the given key and copies its flags, timing, contact
     * details and alarm ids into a Reminder, or returns null when there is no cursor or no row.
     * The key can be a policy number or the auto-backup alarm name, and the add methods below use
     * the null result as a does-not-exist test. policyalarmidarray is not projected;
     * get_alarmId_table_from_database reads it separately.
     */
    public static Reminder get_reminder_preference(Context context, String policynumber) {

        String[] projection = {BaseColumns._ID,ReminderDbProvider.getPolicyIspaymentset(),ReminderDbProvider.getPolicyIsmaturityset(),
                ReminderDbProvider.getPolicyRemindertime(), ReminderDbProvider.getPolicyAdvancedays(), ReminderDbProvider.getPolicySoption(), ReminderDbProvider.getPolicyIssendsms(), ReminderDbProvider.getPolicyPhonenumber(),
                ReminderDbProvider.getPolicyIssendemail(), ReminderDbProvider.getPolicyEmailid(),
                ReminderDbProvider.getPolicyMalarmid(),ReminderDbProvider.getPolicySalarmid(),ReminderDbProvider.getPolicyAlarmid1(),ReminderDbProvider.getPolicyAlarmid2(),ReminderDbProvider.getPolicyAlarmid3(),ReminderDbProvider.getPolicyAlarmid4(),
                ReminderDbProvider.getPolicySpaymenttype(),ReminderDbProvider.getPolicyMarkPremiumAsPaid(),
                ReminderDbProvider.getAutoBackupAlarmId()
        };
        String selection = BaseColumns._ID + " = ? ";
        String[] selectionArgs = {String.valueOf(policynumber)};
        // The key is matched against _ID, so a reminder row is found only when it was inserted
        // with _ID set to the same text.
        Cursor cursor = context.getContentResolver().query(ReminderDbProvider.POLICYREMINDERSETTINGS_CONTENT_URI, projection, selection, selectionArgs, null);

        if (cursor == null) {
            return null;
        }
        else if (!cursor.moveToFirst())
        {
            cursor.close();
            return null;
        }

        Reminder reminder = new Reminder();
        // Every field, flags included, is copied as a string, so callers have to parse values such
        // as the alarm ids themselves.
        reminder.policyispaymentset = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyIspaymentset()));
        reminder.policyismaturityset = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyIsmaturityset()));
        reminder.policyremindertime = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyRemindertime()));
        reminder.policyadvancedays = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyAdvancedays()));
        reminder.policysnoozeoption = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicySoption()));
        reminder.policyissendsms =  cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyIssendsms()));
        reminder.policyphonenumber = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyPhonenumber()));
        reminder.policyissendemail = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyIssendemail()));
        reminder.policyemailid = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyEmailid()));
        reminder.policymaturityalarmid = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyMalarmid()));
        reminder.policysnoozealarmid = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicySalarmid()));
        reminder.policypaymentalarmid1 = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyAlarmid1()));
        reminder.policypaymentalarmid2 = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyAlarmid2()));
        reminder.policypaymentalarmid3 = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyAlarmid3()));
        reminder.policypaymentalarmid4 = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyAlarmid4()));
        reminder.policysnoozepaymenttype = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicySpaymenttype()));
        reminder.policymarkpremiumaspaid = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getPolicyMarkPremiumAsPaid()));
        reminder.autobackupalarmid = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getAutoBackupAlarmId()));

        cursor.close();
        return reminder;
    }



    /**
     * Reads only the alarm-id array column of the reminder row with this _ID and returns it as
     * stored, or null when no row matches; the temporary Reminder just carries the value.
     */
    public static String get_alarmId_table_from_database(Context context, String policynumber) {

        String[] projection = {BaseColumns._ID, ReminderDbProvider.getAlarmIdarray() };
        String selection = BaseColumns._ID + " = ? ";
        String[] selectionArgs = {String.valueOf(policynumber)};
        Cursor cursor = context.getContentResolver().query(ReminderDbProvider.POLICYREMINDERSETTINGS_CONTENT_URI, projection, selection, selectionArgs, null);

        if (!cursor.moveToFirst())
        {
            cursor.close();
            return null;
        }

        Reminder reminder = new Reminder();
        reminder.policyalarmidarray = cursor.getString(cursor.getColumnIndex(ReminderDbProvider.getAlarmIdarray()));


        cursor.close();
        return reminder.policyalarmidarray;
    }


    /**
     * Inserts a reminder row from caller-built values, with no existence check and no error passed
     * back. The _ID-based lookups in this class find the row only if values carries an _ID equal
     * to the policy number.
     */
    public static void add_reminder_preference_to_database(ContentValues values, Context context) {

        try {
            context.getContentResolver().insert(ReminderDbProvider.POLICYREMINDERSETTINGS_CONTENT_URI, values);
            Trace.debug("", " add reminder record success");
        } catch ( Exception e) {
            Trace.error("", " add reminder record failed:" + e.toString());
        }
    }


    /**
     * Builds a reminder row for a policy from the notification defaults. Payment and maturity
     * flags, reminder time and advance days come from SettingsNotification; email is off; SMS
     * flag, email id and mark-as-paid are empty; all alarm ids, the snooze option and the
     * auto-backup id start at "0", and the snooze payment type at 0. The row is inserted only when
     * get_reminder_preference finds none for the number; an existing row is logged and left
     * unchanged, and insert failures are logged and rethrown.
     */
    public static void add_default_reminder_preference_to_db(Context context, String policynumber) {
        String paymentReminder = "";
        String maturityReminder = "";
        String remindertime = "";

        String policyissendsms = "";
        String policyissendemail = "";
        String policyemailid = "";
        // "0" is the starting value for every alarm id here; get_autobackup_alarm_from_database
        // also returns 0 when no row exists, so a 0 there means either no alarm or no row.
        String policysalarmid = "0";
        String policymalarmid = "0";

        String paymentalarm1 = "0", paymentalarm2 = "0",paymentalarm3 = "0",paymentalarm4 = "0";
        String snoozeoption = "0";

        int snoozepaymenttype = 0;

        String autobackupalarmid = "0";


        String markpremiumaspaid = "";

        //defaults come from the notification settings
        paymentReminder = String.valueOf(SettingsNotification.get_defaultpayemntreminder(context));
        maturityReminder = String.valueOf(SettingsNotification.get_defaultmaturityreminder(context));
        remindertime =  SettingsNotification.get_defaultremindertime(context);


        policyissendsms = "";
        // String.valueOf(false) stores the text "false", while add_autobackup_alarm_to_database
        // stores "0" in the same column, so readers of this flag can see both forms.
        policyissendemail = String.valueOf(false);
        policyemailid = "";


        ContentValues values = new ContentValues();

        // The policy number becomes the row's _ID, the key that get_reminder_preference,
        // update_reminder_preference_to_database and delete_reminder_preference select on.
        values.put(BaseColumns._ID, policynumber);
        values.put(ReminderDbProvider.getPolicyIspaymentset(), paymentReminder);
        values.put(ReminderDbProvider.getPolicyIsmaturityset(), maturityReminder);
        values.put(ReminderDbProvider.getPolicyRemindertime(), remindertime);
        values.put(ReminderDbProvider.getPolicyAdvancedays(), Integer.valueOf(SettingsNotification.get_defaultadvancedays(context)));
        values.put(ReminderDbProvider.getPolicyIssendsms(), policyissendsms);
        values.put(ReminderDbProvider.getPolicyIssendemail(), policyissendemail);
        values.put(ReminderDbProvider.getPolicyEmailid(), policyemailid);
        values.put(ReminderDbProvider.getPolicySalarmid(), policysalarmid);
        values.put(ReminderDbProvider.getPolicyMalarmid(), policymalarmid);
        values.put(ReminderDbProvider.getPolicyAlarmid1(), paymentalarm1);
        values.put(ReminderDbProvider.getPolicyAlarmid2(), paymentalarm2);
        values.put(ReminderDbProvider.getPolicyAlarmid3(), paymentalarm3);
        values.put(ReminderDbProvider.getPolicyAlarmid4(), paymentalarm4);
        values.put(ReminderDbProvider.getPolicySoption(), snoozeoption);
        // The snooze payment type is put as an int while the alarm ids beside it are strings.
        values.put(ReminderDbProvider.getPolicySpaymenttype(), snoozepaymenttype);
        values.put(ReminderDbProvider.getAutoBackupAlarmId(), autobackupalarmid);
        values.put(ReminderDbProvider.getPolicyMarkPremiumAsPaid(), markpremiumaspaid);
        // The lookup runs after the values are built and just before the insert; it is this
        // method's only guard against a second row with the same number.
        Reminder reminder =  get_reminder_preference(context, policynumber);
        if ( reminder != null ){
            Trace.error("Database", policynumber+" : reminder record already exist");
        }
        else {
            try {
                context.getContentResolver().insert(ReminderDbProvider.POLICYREMINDERSETTINGS_CONTENT_URI, values);
                Trace.debug("Database", policynumber+" : add reminder record success");
            }catch(Exception e){
                Trace.error("Database", policynumber+" : add reminder record failed");
                // Rethrown so the caller learns the default row was not created, unlike
                // add_reminder_preference_to_database, which swallows the error.
                throw (e);
            }

        }

    }


    /**
     * Applies values to the reminder row whose _ID is policynumber. The update count is ignored,
     * so a number with no row changes nothing and reports nothing.
     */
    public static void update_reminder_preference_to_database( String policynumber, ContentValues values, Context context )
    {
        String _selection = BaseColumns._ID + " = ? ";
        String[] _args = {policynumber};
        context.getContentResolver().update(ReminderDbProvider.POLICYREMINDERSETTINGS_CONTENT_URI, values, _selection, _args);

    }

    /**
     * Writes the backup email id with a null selection, so every row of the master table gets it,
     * including the first row that get_master_settings reads. If the table has no row, nothing is
     * stored.
     */
    public static void save_masterbackupemailid(String emailid, Context context)
    {
        ContentValues values = new ContentValues();
        values.put(MasterDbProvider.MASTERBACKUPEMAILID, emailid);

        context.getContentResolver().update(MasterDbProvider.MASTER_CONTENT_URI,values,null, null);
    }

    /**
     * Same whole-table update as save_masterbackupemailid, for the backup time column.
     */
    public static void save_masterbackuptime(String backuptime, Context context)
    {
        ContentValues values = new ContentValues();
        values.put(MasterDbProvider.MASTERBACKUPTIME, backuptime);

        context.getContentResolver().update(MasterDbProvider.MASTER_CONTENT_URI,values,null, null);
    }

    /**
     * Creates the reserved reminder row whose _ID is ReminderStart.AUTOBACKUPALARM_NAME, unless
     * get_reminder_preference already finds that key. Every flag is "0", reminder time and advance
     * days are 0, and all alarm ids and the snooze fields are zero. Unlike
     * add_default_reminder_preference_to_db, it puts no email id, phone number or mark-as-paid
     * column, and insert failures are only logged at debug level.
     */
    static void add_autobackup_alarm_to_database(Context context ){

        ContentValues values = new ContentValues();
        Trace.debug(debugTag, "------------add_autobackup_alarm_to_database----------");
        String autoBackupName = ReminderStart.AUTOBACKUPALARM_NAME;
        String _isPaymentdueChecked = "0";
        String _isMaturitydueChecked = "0";
        String _isSendSmsChecked = "0";
        String _isSendEmailChecked = "0";

        int _remindertime = 0;
        int _advancedays =0;

        String _policysalarmid = "0";
        String _policymalarmid = "0";

        String _alarmid1 = "0";
        String _alarmid2 = "0";
        String _alarmid3 = "0";
        String _alarmid4 = "0";

        String snoozeoption = "0";
        int snoozepaymenttype = 0;

        String autobackupalarmid = "0";
        Reminder reminder = null;

        // The fixed name stored as _ID is how get_autobackup_alarm_from_database and the other _ID
        // lookups reach this row, sharing the reminder table with per-policy rows.
        values.put(BaseColumns._ID, autoBackupName);
        values.put(ReminderDbProvider.getPolicyIspaymentset(), String.valueOf( _isPaymentdueChecked) );
        values.put(ReminderDbProvider.getPolicyIsmaturityset(), String.valueOf(_isMaturitydueChecked) );
        // Reminder time and advance days are put as ints here, while
        // add_default_reminder_preference_to_db puts the reminder time as the string it gets from
        // settings.
        values.put(ReminderDbProvider.getPolicyRemindertime(), _remindertime);
        values.put(ReminderDbProvider.getPolicyAdvancedays(), _advancedays);
        values.put(ReminderDbProvider.getPolicyIssendsms(), String.valueOf(_isSendSmsChecked)  );
        values.put(ReminderDbProvider.getPolicyIssendemail(), String.valueOf(_isSendEmailChecked) );
        values.put(ReminderDbProvider.getPolicySalarmid(), _policysalarmid);
        values.put(ReminderDbProvider.getPolicyMalarmid(), _policymalarmid);

        values.put(ReminderDbProvider.getPolicyAlarmid1(), _alarmid1);
        values.put(ReminderDbProvider.getPolicyAlarmid2(), _alarmid2);
        values.put(ReminderDbProvider.getPolicyAlarmid3(), _alarmid3);
        values.put(ReminderDbProvider.getPolicyAlarmid4(), _alarmid4);

        values.put(ReminderDbProvider.getPolicySoption(), snoozeoption);
        values.put(ReminderDbProvider.getPolicySpaymenttype(), snoozepaymenttype);
        values.put(ReminderDbProvider.getAutoBackupAlarmId(), autobackupalarmid);

        // An existing row makes the method return without touching it, so calling this more than
        // once is harmless and leaves the first row as it was.
        reminder = get_reminder_preference( context, autoBackupName);
        if ( reminder != null ) {
            Trace.error("Database", "add_autobackup_alarm_to_database: already exist !!! fail !!!" );
            return;
        }
        else {

            try {
                context.getContentResolver().insert(ReminderDbProvider.POLICYREMINDERSETTINGS_CONTENT_URI, values);
                Trace.debug("Database", "add auto back alarm record success");
                // These debug lines echo the key and flag values only after a successful insert.
                Trace.debug("Database", "policyNumber="+autoBackupName);
                Trace.debug( "Database", "_isPaymentdueChecked="+String.valueOf(_isPaymentdueChecked)  );
                Trace.debug( "Database", "_isMaturitydueChecked="+String.valueOf(_isMaturitydueChecked) );

                Trace.debug( "Database", "_isSendSmsChecked="+String.valueOf(_isSendSmsChecked)   );
                Trace.debug( "Database", "_isSendEmailChecked="+String.valueOf(_isSendEmailChecked)  );

                Trace.debug("Database", "add_autobackup_alarm_to_database: success" );
            }
            catch( Exception  e) {
                Trace.debug("Database", "add auto back alarm record failed: "+e.toString() );
            }
        }

    }


    /**
     * Returns the auto-backup alarm id stored in the reminder row keyed by policynumber, parsed as
     * an int, or 0 when no row exists. Because a missing row and a stored "0" both give 0, the
     * result cannot tell them apart.
     */
    public static int get_autobackup_alarm_from_database(Context context, String policynumber ) {

        int autobackupAlarmId = 0;
        Reminder reminder = get_reminder_preference(context ,policynumber );
        if ( reminder  == null ) {
            Trace.error("Database", "get_reminder_preference_from_database: null" );
            return 0;
        }
        else {
            // Integer.valueOf throws NumberFormatException when the stored text is null or not a
            // whole number, for example "" or "12a"; the result is then unboxed into the int.
            autobackupAlarmId =  Integer.valueOf(reminder.autobackupalarmid);
            Trace.debug("Database", "autobackupAlarmId="+autobackupAlarmId  );
        }
        return autobackupAlarmId;
    }

}
