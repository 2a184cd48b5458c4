/*
 * A report form stored in the REPORT_FORM table through the ORM annotations and looked up by the
 * defect it belongs to. Every text field except defectId starts as an empty string, so getters
 * return "" rather than null until they are set.
 */
package ru.velmevik.android.view.common;

import android.text.TextUtils;

import com.umojo.orm.annotations.Column;
import com.umojo.orm.annotations.Entity;
import com.umojo.orm.annotations.Id;
import com.umojo.orm.annotations.Index;

@Entity(table = "REPORT_FORM")
public class ReportForm {

	/**
	 * Used as both the column name and the base of the index name, DEFECT_ID_IDX.
	 */
	public static final String DEFECT_ID = "DEFECT_ID";

	@Id
	@Column(name = "ID")
	private Long id;

	@Column(name = "FROM_COL")
	private String from = "";

	@Column(name = "TO_COL")
	private String to = "";

	@Column(name = "SENDER_ADDRESS")
	private String senderAddress = "";

	@Column(name = "SENDER_IDX")
	private String senderIdx = "";

	@Column(name = "DEFECT_ADDRESS")
	private String defectAddress = "";

	@Column(name = "SIGNATURE")
	private String signature = "";

	@Column(name = DEFECT_ID)
	@Index(name = DEFECT_ID + "_IDX")
	private String defectId;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getSenderAddress() {
		return senderAddress;
	}

	public void setSenderAddress(String senderAddress) {
		this.senderAddress = senderAddress;
	}

	public String getDefectAddress() {
		return defectAddress;
	}

	public void setDefectAddress(String defectAddress) {
		this.defectAddress = defectAddress;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getSenderIdx() {
		return senderIdx;
	}

	public void setSenderIdx(String senderIdx) {
		this.senderIdx = senderIdx;
	}

	public String getFullPostAddress() {
		// TextUtils.isEmpty treats null and "" alike. An index of "123456" with address "Main St"
		// gives "123456 Main St", and an empty index gives "Main St".
		return !TextUtils.isEmpty(senderIdx) ? senderIdx + " " + senderAddress : senderAddress;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDefectId() {
		return defectId;
	}

	public void setDefectId(String defectId) {
		this.defectId = defectId;
	}

}
