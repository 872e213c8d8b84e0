package nl.zenvaro.dh.service.entry;

import java.util.LinkedHashMap;
import java.util.SortedMap;

import nl.zenvaro.dh.service.Service;

/**
 * The service of the {@link EntryForm}, called over Burlap. Dates are 'yyyy-MM-dd' texts, the user is the session's.
 */
public interface EntryService extends Service
{
	/** The hours of the day, in stored order */
	public Hour[] getHours(String date);
	/** Replaces the hours of the day */
	public void setHours(String date, Hour[] hours);
	/** The hours per day (yyyy-MM-dd) for the week of the date */
	public SortedMap<String, Double> getDayTotals(String date);
	/** The hours per project for the week of the date, ordered by project nr */
	public LinkedHashMap<Integer, Double> getProjectTotals(String date);
	/** The project nrs of the favourites list */
	public Long[] getTemplateProjectNrs(String templateName);
	/** Adds a project to the favourites list */
	public void addProjectToTemplate(String templateName, long projectnr);
	/** Removes a project from the favourites list */
	public void removeProjectFromTemplate(String templateName, long projectnr);
	/** The children of the project, or the top level projects for null */
	public Project[] getProjectChilderen(Project parent);
	/** The name of the project, or null if it does not exist */
	public String getProjectName(long projectnr);
	/** True if hours may be booked on the project at the date */
	public boolean isBookable(long projectnr, String date);
	/** Changes the password of the user; false if the old password is not correct */
	public boolean changePassword(String oldPassword, String newPassword);
	/** The status of the timecart of the week of the date */
	public long getTimecartStatus(String date);
	/** Changes the status of the timecart of the week of the date, if it has the expected status */
	public void setTimecartStatus(String date, int newStatus, int expectedStatus);
}
