/*
 * Keeps users, projects, hours, week statuses and favourites in memory, seeded with jan's hours
 * and with statuses 1, 2 and 3 for this week and the two weeks before it. Hours are keyed by 'user
 * yyyy-MM-dd', statuses by the user and the week's Monday, and favourites by the user and the
 * template name, so the calls that build these keys throw IllegalStateException after logout.
 * setHours drops blank rows, refuses a week whose status is 2 or more, and numbers new rows (nr 0)
 * from the same counter the seed uses.
 */
package standin.dh2ria;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import nl.zenvaro.dh.service.entry.EntryService;
import nl.zenvaro.dh.service.entry.Hour;
import nl.zenvaro.dh.service.entry.Project;

/**
 * Stand-in for the DH2RIA web application's EntryService (its server side is not in the code): users, projects,
 * hours, timecarts per week and favourites live in memory, with a small seed. The session's user is the one given at
 * the start; null means nobody is logged in.
 */
public class StandInEntryService implements EntryService
{
	private final Map<String, String> iPasswords = new HashMap<>();
	private final Set<String> iInactive = new HashSet<>();
	private final Map<Long, Project> iProjects = new LinkedHashMap<>();
	private final Set<Long> iBookable = new HashSet<>();
	private final Map<String, List<Hour>> iHours = new HashMap<>();
	private final Map<String, Long> iTimecarts = new HashMap<>();
	private final Map<String, List<Long>> iTemplates = new HashMap<>();
	private long iLastNr = 0;
	private volatile String iUser;

	public StandInEntryService(String pUser)
	{
		iUser = pUser;
		iPasswords.put("jan", "geheim");
		iPasswords.put("piet", "geheim");
		iInactive.add("piet");
		project(1, "Intern", 0, false);
		project(11, "Vakantie", 1, true);
		project(12, "Ziekte", 1, true);
		project(2, "Klant A", 0, false);
		project(21, "Project X", 2, false);
		project(211, "Ontwerp", 21, true);
		project(212, "Bouw", 21, true);
		project(3, "Gesloten", 0, false);
		project(31, "Archief", 3, false);
		LocalDate lMonday = LocalDate.now().with(DayOfWeek.MONDAY);
		seed(lMonday, 211, 4, "Schermontwerp", 1);
		seed(lMonday, 212, 4, "Opzet", 1);
		seed(lMonday.minusWeeks(1), 212, 8, "Bouwen", 2);
		seed(lMonday.minusWeeks(2), 11, 8, "Vrij", 3);
		iTemplates.put("jan templates1", new ArrayList<>(List.of(211L, 11L)));
	}

	private void project(long pNr, String pName, long pParentnr, boolean pBookable)
	{
		iProjects.put(pNr, new Project(pNr, pName, pParentnr));
		if (pBookable)
		{
			iBookable.add(pNr);
		}
	}

	private void seed(LocalDate pDate, long pProjectnr, double pAmount, String pDescription, long pStatus)
	{
		iHours.computeIfAbsent("jan " + pDate, k -> new ArrayList<>()).add(new Hour(++iLastNr, pProjectnr, pAmount, pDescription));
		iTimecarts.put("jan " + pDate, pStatus);
	}

	/** Ends the session, as a logout or a time-out does */
	public void logout()
	{
		iUser = null;
	}

	private String user()
	{
		if (iUser == null)
		{
			throw new IllegalStateException("Niemand ingelogd");
		}
		return iUser;
	}

	private static LocalDate date(String pDate)
	{
		return LocalDate.parse(pDate.substring(0, 10));
	}

	private String week(String pDate)
	{
		return user() + " " + date(pDate).with(DayOfWeek.MONDAY);
	}

	@Override
	public String getUsername()
	{
		return iUser;
	}

	@Override
	public boolean checkUserActive()
	{
		return iUser == null || !iInactive.contains(iUser);
	}

	@Override
	public synchronized Hour[] getHours(String pDate)
	{
		return iHours.getOrDefault(user() + " " + date(pDate), List.of()).toArray(new Hour[0]);
	}

	@Override
	public synchronized void setHours(String pDate, Hour[] pHours)
	{
		if (getTimecartStatus(pDate) >= 2)
		{
			throw new IllegalStateException("De week van " + pDate + " is al ingediend");
		}
		List<Hour> lHours = new ArrayList<>();
		for (Hour lHour : pHours)
		{
			String lDescription = lHour.description == null ? "" : lHour.description;
			if (lHour.projectnr == 0 && lHour.amount == 0 && lDescription.length() == 0)
			{
				continue;
			}
			if (!isBookable(lHour.projectnr, pDate))
			{
				throw new IllegalArgumentException("Op project " + lHour.projectnr + " kan niet geboekt worden");
			}
			if (lDescription.getBytes(StandardCharsets.UTF_8).length > 250)
			{
				throw new IllegalArgumentException("Omschrijving langer dan 250 bytes");
			}
			lHours.add(new Hour(lHour.nr == 0 ? ++iLastNr : lHour.nr, lHour.projectnr, lHour.amount, lDescription));
		}
		iHours.put(user() + " " + date(pDate), lHours);
		iTimecarts.putIfAbsent(week(pDate), 1L);
	}

	@Override
	public synchronized SortedMap<String, Double> getDayTotals(String pDate)
	{
		SortedMap<String, Double> lTotals = new TreeMap<>();
		LocalDate lMonday = date(pDate).with(DayOfWeek.MONDAY);
		for (int i = 0; i < 7; i++)
		{
			String lDay = lMonday.plusDays(i).toString();
			lTotals.put(lDay, List.of(getHours(lDay)).stream().mapToDouble(h -> h.amount).sum());
		}
		return lTotals;
	}

	@Override
	public synchronized LinkedHashMap<Integer, Double> getProjectTotals(String pDate)
	{
		TreeMap<Integer, Double> lTotals = new TreeMap<>();
		LocalDate lMonday = date(pDate).with(DayOfWeek.MONDAY);
		for (int i = 0; i < 7; i++)
		{
			for (Hour lHour : getHours(lMonday.plusDays(i).toString()))
			{
				lTotals.merge((int) lHour.projectnr, lHour.amount, Double::sum);
			}
		}
		return new LinkedHashMap<>(lTotals);
	}

	@Override
	public synchronized Long[] getTemplateProjectNrs(String pTemplateName)
	{
		return iTemplates.getOrDefault(user() + " " + pTemplateName, List.of()).toArray(new Long[0]);
	}

	@Override
	public synchronized void addProjectToTemplate(String pTemplateName, long pProjectnr)
	{
		if (!iProjects.containsKey(pProjectnr))
		{
			throw new IllegalArgumentException("Project " + pProjectnr + " bestaat niet");
		}
		List<Long> lNrs = iTemplates.computeIfAbsent(user() + " " + pTemplateName, k -> new ArrayList<>());
		if (!lNrs.contains(pProjectnr))
		{
			lNrs.add(pProjectnr);
		}
	}

	@Override
	public synchronized void removeProjectFromTemplate(String pTemplateName, long pProjectnr)
	{
		iTemplates.getOrDefault(user() + " " + pTemplateName, new ArrayList<>()).remove(pProjectnr);
	}

	@Override
	public synchronized Project[] getProjectChilderen(Project pParent)
	{
		// nr 0 is no project (the tree's placeholders), so it has no children
		long lParentnr = pParent == null ? 0 : pParent.nr == 0 ? -1 : pParent.nr;
		return iProjects.values().stream().filter(p -> p.parentnr == lParentnr).toArray(Project[]::new);
	}

	@Override
	public synchronized String getProjectName(long pProjectnr)
	{
		Project lProject = iProjects.get(pProjectnr);
		return lProject == null ? null : lProject.name;
	}

	@Override
	public synchronized boolean isBookable(long pProjectnr, String pDate)
	{
		return iBookable.contains(pProjectnr);
	}

	@Override
	public synchronized boolean changePassword(String pOldPassword, String pNewPassword)
	{
		if (!iPasswords.get(user()).equals(pOldPassword))
		{
			return false;
		}
		iPasswords.put(user(), pNewPassword);
		return true;
	}

	@Override
	public synchronized long getTimecartStatus(String pDate)
	{
		return iTimecarts.getOrDefault(week(pDate), 0L);
	}

	@Override
	public synchronized void setTimecartStatus(String pDate, int pNewStatus, int pExpectedStatus)
	{
		if (getTimecartStatus(pDate) != pExpectedStatus)
		{
			throw new IllegalStateException("De week van " + pDate + " heeft niet de status " + pExpectedStatus);
		}
		iTimecarts.put(week(pDate), (long) pNewStatus);
	}
}
