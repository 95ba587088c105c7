/*
 * Package-private data holder with a due date string and four integer fields.
 */
package com.galtatro;

public class CalendarDate
{
    String due_date;
    int due_type;
    int idd = 0;
    int imm = 0;
    int iyyyy = 0;

    CalendarDate()
    {

    }
}
