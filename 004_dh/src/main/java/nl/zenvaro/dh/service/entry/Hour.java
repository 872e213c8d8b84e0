/*
 * Plain serializable data holder for one hour booking, with public fields filled in by the
 * constructor; it carries no date or user, since those travel as separate call arguments.
 */
package nl.zenvaro.dh.service.entry;

import java.io.Serializable;

/**
 * An hour booking as sent by the {@link EntryService}; the date and user come with the call.
 */
public class Hour implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long nr;
	public long projectnr;
	public double amount;
	public String description;

	public Hour(long nr, long projectnr, double amount, String description)
	{
		this.nr = nr;
		this.projectnr = projectnr;
		this.amount = amount;
		this.description = description;
	}
}
