/*
 * Mutable holder for one policy row: due type, number, holder name, due date-time, plan, company,
 * premium, payment mode, insurance type and two reminder flags. It is filled all at once by the
 * eleven-argument constructor, or built empty and filled through setters. Getters read most fields
 * back. All text values, including the due date-time and premium, are kept as plain strings with
 * no parsing or checks.
 */
package com.galtatro;

class ListRowItem {
	private int policyDueType;
	private String policyDueDateTime;
	private String policyplan;

		private String policynumber;
		private String policyholdername;
		private String policyinsurancetype;
		private String policycompany;
		private String policypremium;
		private String policypaymentmode;
		private boolean isPaymentReminderSet;
		private boolean isMaturityReminderSet;
	
	/**
	 * Leaves every String null, the due type 0 and both reminder flags false until setters run.
	 */
	public ListRowItem() {
	}

	/**
	 * Argument order differs from field order. The due date comes fourth, after the name, and the
	 * insurance type comes last, after the two reminder flags, so positional callers must follow
	 * this order.
	 */
	public ListRowItem(final int dueType, final String number, final String name, final String dueDate,
			final String plan, final String company, final String premium, final String mode,
			final boolean paymentReminder, final boolean maturityreminder,
			final String type) {
		
		this.policyDueType = dueType;
		this.policynumber = number;
		this.policyholdername = name;
		this.policyplan =  plan;
		this.policycompany = company;
		this.policypremium = premium;
		this.policyDueDateTime = dueDate;
		this.policypaymentmode = mode;
		this.isPaymentReminderSet = paymentReminder;
		this.isMaturityReminderSet = maturityreminder;
		this.policyinsurancetype = type;
	}

	/**
	 * Spelled getPolicydueType, unlike setPolicyDueType; both use policyDueType.
	 */
	public int getPolicydueType() {
		return policyDueType;
	}
	
	public String getPolicyNumber() {
		return policynumber;
	}

	public String getPolicyHolderName() {
		return policyholdername;
	}
	
	public String getPolicyDueDateTime() {
		return policyDueDateTime;
	}

	public String getPolicyCompany() {
		return policycompany;
	}
	
	public String getPolicyPremium() {
		return policypremium;
	}
	
	public String getPolicyPaymentMode() {
		return policypaymentmode;
	}
	
	public String getInsuranceType() {
		return policyinsurancetype;
	}
	
	public boolean isPaymentReminderSet() {
		return isPaymentReminderSet;
	}
	
	public boolean isMaturityReminderSet() {
		return isMaturityReminderSet;
	}
	
	public void setPolicyDueType(final int type) {
		policyDueType = type;
	}
	
	public void setPolicyNumber(final String number) {
		policynumber = number;
	}
	
	public void setPolicyHolderName(final String name) {
		policyholdername = name;
	}
	
	public void setPolicyDueDateTime(final String due) {
		policyDueDateTime = due;
	}
	
	public void setPolicyPlan(final String plan) {
		policyplan = plan;
	}
	
	public void setPolicyCompany(final String company) {
		policycompany = company;
	}
	
	public void setPolicyPremium(final String premium) {
		policypremium = premium;
	}
	
	public void setPolicyPaymentMode(final String mode) {
		policypaymentmode = mode;
	}
	
	public void setInsuranceType(final String type) {
		policyinsurancetype = type;
	}
	
	public void setPaymentReminder(final boolean reminder) {
		isPaymentReminderSet = reminder;
	}

	public void setMaturityReminder(final boolean reminder) {
		isMaturityReminderSet = reminder;
	}
}
