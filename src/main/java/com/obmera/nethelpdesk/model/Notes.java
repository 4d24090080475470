/*
 * Holds a note's category, user and date-time text; unlike the other serializable classes in this
 * package it does not implement Serializable.
 */
package com.obmera.nethelpdesk.model;

public class Notes  {
	
	private String notesCat;
	private String notesUser;
	private String dateTime;
	
	/**
	 * The constructor fills all three fields with fixed literal strings, so a fresh Notes returns
	 * non-null values until a setter passes null; dateTime is never parsed.
	 */
	public Notes () {
		this.notesCat = "Notes Unasigned # 1";
		this.notesUser = "Admin";
		this.dateTime = "05/04/2012 18:58:00 PM";
	}

	public String getNotesCat() {
		return notesCat;
	}

	public void setNotesCat(String notesCat) {
		this.notesCat = notesCat;
	}

	public String getNotesUser() {
		return notesUser;
	}

	public void setNotesUser(String notesUser) {
		this.notesUser = notesUser;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
