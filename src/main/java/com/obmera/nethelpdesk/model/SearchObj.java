/*
 * Bundles twenty String slots, three integer ids and an integer type into one serializable object,
 * so a set of search inputs can travel as a single value. Each accessor only reads or overwrites
 * its own field. No method combines, trims or validates the slots, so the meaning of each slot is
 * set entirely by the code that fills and reads it.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class SearchObj  implements Serializable  {
	
	/**
	 * The twenty slots are independent and start null. A caller that fills only some of them
	 * leaves the rest null, so a reader gets null, not an empty string, for any slot never set.
	 */
	private String search1;
	private String search2;
	private String search3;
	private String search4;
	private String search5;
	private String search6;
	private String search7;
	private String search8;
	private String search9;
	private String search10;			
	private String search11;
	private String search12;
	private String search13;
	private String search14;
	private String search15;
	private String search16;
	private String search17;
	private String search18;
	private String search19;
	private String search20;
	
	/**
	 * id, id2 and id3 all start at 0, so without other state a reader cannot tell an id that was
	 * never set from one set to 0.
	 */
	private int id;
	private int id2;
	private int id3;
	
	/**
	 * type is a plain int with no range check; whatever the caller stores is returned as is.
	 */
	private int type;
	
	/**
	 * The accessors are written in reverse field order, but each getter and setter still pairs
	 * one-to-one with the field that has the same name or number.
	 */
	public int getId3() {
		return id3;
	}
	public void setId3(int id3) {
		this.id3 = id3;
	}
	public int getId2() {
		return id2;
	}
	public void setId2(int id2) {
		this.id2 = id2;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * Each getSearchN returns exactly what setSearchN last stored, including null.
	 */
	public String getSearch20() {
		return search20;
	}
	public void setSearch20(String search20) {
		this.search20 = search20;
	}
	public String getSearch19() {
		return search19;
	}
	public void setSearch19(String search19) {
		this.search19 = search19;
	}
	public String getSearch18() {
		return search18;
	}
	public void setSearch18(String search18) {
		this.search18 = search18;
	}
	public String getSearch17() {
		return search17;
	}
	public void setSearch17(String search17) {
		this.search17 = search17;
	}
	public String getSearch16() {
		return search16;
	}
	public void setSearch16(String search16) {
		this.search16 = search16;
	}
	public String getSearch15() {
		return search15;
	}
	public void setSearch15(String search15) {
		this.search15 = search15;
	}
	public String getSearch14() {
		return search14;
	}
	public void setSearch14(String search14) {
		this.search14 = search14;
	}
	public String getSearch13() {
		return search13;
	}
	public void setSearch13(String search13) {
		this.search13 = search13;
	}
	public String getSearch12() {
		return search12;
	}
	public void setSearch12(String search12) {
		this.search12 = search12;
	}
	public String getSearch11() {
		return search11;
	}
	public void setSearch11(String search11) {
		this.search11 = search11;
	}
	public String getSearch10() {
		return search10;
	}
	public void setSearch10(String search10) {
		this.search10 = search10;
	}
	public String getSearch9() {
		return search9;
	}
	public void setSearch9(String search9) {
		this.search9 = search9;
	}
	public String getSearch8() {
		return search8;
	}
	public void setSearch8(String search8) {
		this.search8 = search8;
	}
	public String getSearch7() {
		return search7;
	}
	public void setSearch7(String search7) {
		this.search7 = search7;
	}
	public String getSearch6() {
		return search6;
	}
	public void setSearch6(String search6) {
		this.search6 = search6;
	}
	public String getSearch5() {
		return search5;
	}
	public void setSearch5(String search5) {
		this.search5 = search5;
	}
	public String getSearch4() {
		return search4;
	}
	public void setSearch4(String search4) {
		this.search4 = search4;
	}
	public String getSearch3() {
		return search3;
	}
	public void setSearch3(String search3) {
		this.search3 = search3;
	}
	public String getSearch2() {
		return search2;
	}
	public void setSearch2(String search2) {
		this.search2 = search2;
	}
	public String getSearch1() {
		return search1;
	}
	public void setSearch1(String search1) {
		this.search1 = search1;
	}
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

}
