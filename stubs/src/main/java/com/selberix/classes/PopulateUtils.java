/*
 * Stand-in for the proxy of the server's random data generator class (the server cannot be had):
 * random names, places, numbers, dates and strings, drawn from small lists of its own. A gender
 * argument "1" asks for a male name, "2" for a female one; dates are days of the server's day
 * numbers (Dataholder), between 1 January 1940 and today unless bounds are given.
 */
package com.selberix.classes;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Random;

import com.selberix.cache.Dataholder;
import com.selberix.objects.Database;

/**
 * Every method here ignores its Database argument and draws its values locally from one unseeded
 * shared Random, whereas the proxy of the server class would pass that Database to run the
 * server's class method, so results here never depend on the namespace.
 */
public class PopulateUtils {

    private static final String[] MALE = { "James", "John", "Robert", "Michael", "David", "William", "Joseph", "Thomas" };
    private static final String[] FEMALE = { "Mary", "Linda", "Susan", "Karen", "Nancy", "Lisa", "Emily", "Maria" };
    private static final String[] LAST = { "Smith", "Jones", "Brown", "Miller", "Davis", "Garcia", "Wilson", "Moore", "Clark" };
    private static final String[] CITY = { "Boston", "Denver", "Miami", "Seattle", "Tampa", "Albany", "Reno", "Dallas" };
    private static final String[] STREET = { "Main", "Oak", "Maple", "Cedar", "Elm", "Washington", "Lake", "Hill" };
    private static final String[] STREET_KIND = { "Street", "Avenue", "Drive", "Place", "Court" };
    private static final String[] STATE = { "MA", "CO", "FL", "WA", "NY", "NV", "TX", "CA", "OH", "VT" };
    private static final String[] COMPANY_WORD = { "Global", "United", "First", "Acme", "Pioneer", "Summit", "Delta" };
    private static final String[] COMPANY_KIND = { "Systems", "Holdings", "Partners", "Labs", "Industries", "Group" };
    private static final String[] TITLE_LEVEL = { "Senior", "Junior", "Associate", "Lead", "Chief" };
    private static final String[] TITLE_ROLE = { "Engineer", "Manager", "Analyst", "Accountant", "Designer", "Clerk" };
    private static final String[] MISSION_VERB = { "Leader in", "Provider of", "Developer of", "Marketer of" };
    private static final String[] MISSION_THING = { "cloud services", "medical devices", "home appliances", "financial software" };
    private static final int FIRST_DAY = (int) (LocalDate.of(1940, 1, 1).toEpochDay() - Dataholder.DAY_ZERO.toEpochDay());

    private static final Random sRandom = new Random();

    private static String pick(String[] pList) {
        return pList[sRandom.nextInt(pList.length)];
    }

    private static int between(int pLow, int pHigh) {
        return pLow + sRandom.nextInt(pHigh - pLow + 1);
    }

    private static String digits(int pCount) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < pCount; i++)
            sb.append((char) ('0' + sRandom.nextInt(10)));
        return sb.toString();
    }

    private static int today() {
        return (int) (LocalDate.now().toEpochDay() - Dataholder.DAY_ZERO.toEpochDay());
    }

    /** LAST,FIRST M. */
    public static String Name(Database pDatabase) {
        return Name(pDatabase, sRandom.nextBoolean() ? "1" : "2");
    }

    public static String Name(Database pDatabase, String pGender) {
        return LastName(pDatabase) + "," + FirstName(pDatabase, pGender) + " " + (char) ('A' + sRandom.nextInt(26)) + ".";
    }

    public static String FirstName(Database pDatabase) {
        return FirstName(pDatabase, sRandom.nextBoolean() ? "1" : "2");
    }

    public static String FirstName(Database pDatabase, String pGender) {
        return pick("2".equals(pGender) ? FEMALE : MALE);
    }

    public static String LastName(Database pDatabase) {
        return pick(LAST);
    }

    public static String City(Database pDatabase) {
        return pick(CITY);
    }

    public static String Street(Database pDatabase) {
        return between(1, 9999) + " " + pick(STREET) + " " + pick(STREET_KIND);
    }

    public static String USState(Database pDatabase) {
        return pick(STATE);
    }

    public static String USZip(Database pDatabase) {
        return digits(5);
    }

    public static String USPhone(Database pDatabase) {
        return between(200, 999) + "-" + between(200, 999) + "-" + digits(4);
    }

    public static String SSN(Database pDatabase) {
        return between(100, 899) + "-" + digits(2) + "-" + digits(4);
    }

    public static String Company(Database pDatabase) {
        return pick(COMPANY_WORD) + " " + pick(COMPANY_KIND);
    }

    public static String Title(Database pDatabase) {
        return pick(TITLE_LEVEL) + " " + pick(TITLE_ROLE);
    }

    public static String Mission(Database pDatabase) {
        return pick(MISSION_VERB) + " " + pick(MISSION_THING) + " for " + pick(CITY) + ".";
    }

    /** A whole amount from 0 to 10000. */
    public static int Currency(Database pDatabase) {
        return Currency(pDatabase, 0, 10000);
    }

    public static int Currency(Database pDatabase, int pLow, int pHigh) {
        return between(pLow, pHigh);
    }

    public static Date Date(Database pDatabase) {
        return day(between(FIRST_DAY, today()));
    }

    /** A day from pLow to the day number pHigh. */
    public static Date Date(Database pDatabase, Date pLow, int pHigh) {
        return day(between(Dataholder.create(pLow).getIntValue(), pHigh));
    }

    private static Date day(int pDay) {
        return Date.valueOf(Dataholder.DAY_ZERO.plusDays(pDay));
    }

    /** A time of a day from the day number pLow to pHigh, as YYYY-MM-DD HH:MM:SS. */
    public static String TimeStamp(Database pDatabase, int pLow, int pHigh) {
        int seconds = sRandom.nextInt(86400);
        return day(between(pLow, pHigh)) + String.format(" %02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Letters, from 1 to 20 of them. */
    public static String _String(Database pDatabase) {
        return _String(pDatabase, 20);
    }

    public static String _String(Database pDatabase, int pMaxLen) {
        StringBuffer sb = new StringBuffer();
        for (int n = between(1, pMaxLen); sb.length() < n;)
            sb.append((char) ('A' + sRandom.nextInt(26)));
        return sb.toString();
    }

    /** Letters and spaces, from 1 to pMaxLen of them. */
    public static String VarString(Database pDatabase, int pMaxLen) {
        StringBuffer sb = new StringBuffer();
        for (int n = between(1, pMaxLen); sb.length() < n;)
            sb.append(sb.length() > 0 && sRandom.nextInt(6) == 0 ? ' ' : (char) ('a' + sRandom.nextInt(26)));
        return sb.toString();
    }

    /** One value of the list pList, whose first char separates its values. */
    public static String ValueList(Database pDatabase, String pList) {
        return pick(pList.substring(1).split(java.util.regex.Pattern.quote(pList.substring(0, 1)), -1));
    }
}
