/*
 * Serializable project node whose parentnr links it to its parent in the tree; toString shows "nr
 * name", or only the name when nr is 0.
 */
package nl.zenvaro.dh.service.entry;

import java.io.Serializable;

/**
 * A project as sent by the {@link EntryService}; a node of the project tree.
 */
public class Project implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long nr;
	public String name;
	public long parentnr;

	public Project(long nr, String name, long parentnr)
	{
		this.nr = nr;
		this.name = name;
		this.parentnr = parentnr;
	}

	@Override
	public String toString()
	{
		// Example: nr 12 and name "Sales" give "12 Sales", while nr 0 with name "All" gives just
		// "All".
		return nr == 0 ? name : nr + " " + name;
	}
}
