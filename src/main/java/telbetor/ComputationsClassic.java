/*
 * Computes the Earth-centred ecliptic longitude of the Sun, the Moon and eight planets for a date,
 * and provides helpers that format and compare such angles. A Calendar or a set of date fields
 * goes through convertDate to a fractional day number, and the day-number overload of each body
 * works out its longitude from orbital elements that change linearly with that number. Each planet
 * is placed around the Sun first, then shifted by the Sun's position from computeSun and getSunR.
 * Every longitude passes through convertToCorrectDegree into [0, 360), which the sign and ordering
 * helpers expect. The class holds no fields, so each call recomputes everything from its
 * arguments.
 */
package telbetor;

import java.util.ArrayList;
import java.util.Calendar;

public class ComputationsClassic
{
    

    /**
     * Wraps any finite angle into [0, 360) by repeatedly adding or subtracting 360, so the number
     * of passes grows with the size of the input; dates before the day-number origin give negative
     * elements, which take the adding branch.
     */
    public static double convertToCorrectDegree(double degree)
    {
        double tmp = degree;
        if (degree < 0)
        {
            // Adds 360 per pass until the value is non-negative, e.g. -30 becomes 330 and -400
            // becomes -40 and then 320.
            for (; degree < 0; degree += 360)
            {
                ;
            }
        }
        if (degree > 360)
        {
            // The test is strictly greater than 360, so 725 becomes 365 and then 5, while an exact
            // multiple such as 720 stops at 360.
            for (; degree > 360; degree -= 360)
            {
                ;
            }
        }
        // Turns the 360 left by the strict loop, or produced by rounding in the adding loop (such
        // as -1e-14 + 360), into 0, so the result stays below 360.
        if (degree == 360)
        {
            degree = 0;
        }
        return degree;
    }    
    
    /**
     * Angles are kept in degrees throughout the class and converted to radians only at the
     * java.lang.Math trig calls.
     */
    public static double toRad(double deg)
    {
        return deg * (Math.PI / 180);
    }
    
    public static double toDeg(double rad)
    {
        return rad * (180 / Math.PI);
    }
    
    /**
     * Builds a fractional day count from calendar fields with integer arithmetic for the whole
     * days and floating point for the time of day. For example, year 2000, month 1, day 1 at
     * 12:00:00 gives 734000 - 3500 + 30 + 1.5 - 730530 = 1.5, and day 0 of January 2000 at
     * midnight gives 0.
     */
    public static double convertDate(int year, int month, int day, int hour, int minute, int second)    
    {        
        // Dividing by 60.0 keeps the arithmetic in floating point; with int second / 60 the
        // seconds would be truncated away.
        double _minute = minute + (second / 60.0);
        double _hour = hour + (_minute / 60);
        double _day = day + (_hour / 24);
        // The int quotients truncate on purpose: (month + 9) / 12 is 0 for January and February
        // and 1 from March on, and the rest of the expression assembles the month lengths from
        // these truncated quotients. The constant 730530 moves the origin so that year 2000, month
        // 1, day 0 gives 0.
        double date = 367 * year - (7 * (year + ((month + 9) / 12))) / 4 + 275 * month / 9 + _day - 730530;
        return date;
    }
    
    public static double convertDate(Calendar cal)
    {
        // Calendar.MONTH counts from 0, hence the +1. The fields are read in the time zone the
        // Calendar carries, so the day number follows that zone.
        return convertDate(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,cal.get(Calendar.DAY_OF_MONTH),cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND));
    }
    

    /**
     * Returns nine PlanetDegree entries in a fixed order, with ids 0 to 8 running from the Sun and
     * Moon out to Neptune, so a caller can read a body by its list position. Each compute call
     * converts the Calendar again, and the list is a raw ArrayList whose elements are all
     * PlanetDegree.
     */
    public static ArrayList computeAllPlanets(Calendar cal)
    {        
        ArrayList planets = new ArrayList();    
        planets.add(new PlanetDegree(0, computeSun(cal)));
        planets.add(new PlanetDegree(1, computeMoon(cal)));
        planets.add(new PlanetDegree(2, computeMercury(cal)));
        planets.add(new PlanetDegree(3, computeVenus(cal)));
        planets.add(new PlanetDegree(4, computeMars(cal)));
        planets.add(new PlanetDegree(5, computeJupiter(cal)));
        planets.add(new PlanetDegree(6, computeSaturn(cal)));
        planets.add(new PlanetDegree(7, computeUranus(cal)));
        planets.add(new PlanetDegree(8, computeNeptune(cal)));
        return planets;
    }

    /**
     * Same list as the one-argument version, except that the dynamic value is passed unchanged to
     * every PlanetDegree; how it is used is up to that class.
     */
    public static ArrayList computeAllPlanets(Calendar cal, int dynamic)
    {        
        ArrayList planets = new ArrayList();    
        planets.add(new PlanetDegree(0, computeSun(cal), dynamic));
        planets.add(new PlanetDegree(1, computeMoon(cal), dynamic));
        planets.add(new PlanetDegree(2, computeMercury(cal), dynamic));
        planets.add(new PlanetDegree(3, computeVenus(cal), dynamic));
        planets.add(new PlanetDegree(4, computeMars(cal), dynamic));
        planets.add(new PlanetDegree(5, computeJupiter(cal), dynamic));
        planets.add(new PlanetDegree(6, computeSaturn(cal), dynamic));
        planets.add(new PlanetDegree(7, computeUranus(cal), dynamic));
        planets.add(new PlanetDegree(8, computeNeptune(cal), dynamic));
        return planets;
    }

    
    
    /**
     * Each Calendar overload in this group converts the date with convertDate and delegates to the
     * day-number overload of the same body.
     */
    public static double computeSun(Calendar cal)
    {
        return computeSun(convertDate(cal));
    }

    public static double computeMoon(Calendar cal)
    {
        return computeMoon(convertDate(cal));
    }

    public static double computeMercury(Calendar cal)
    {
        return computeMercury(convertDate(cal));
    }

    public static double computeVenus(Calendar cal)
    {
        return computeVenus(convertDate(cal));
    }

    public static double computeMars(Calendar cal)
    {
        return computeMars(convertDate(cal));
    }
    public static double computeJupiter(Calendar cal)
    {
        return computeJupiter(convertDate(cal));
    }
    public static double computeSaturn(Calendar cal)    
    {
        return computeSaturn(convertDate(cal));
    }
    public static double computeUranus(Calendar cal)
    {
        return computeUranus(convertDate(cal));
    }
    public static double computeNeptune(Calendar cal)
    {
        return computeNeptune(convertDate(cal));
    }
    
    
            
    
    /**
     * Returns the Sun's longitude from a single series step for the eccentric anomaly, with no
     * Newton loop as the other bodies have, because its small eccentricity (about 0.0167) makes
     * that step close enough.
     */
    public static double computeSun(double day)
    {
        double w = 282.9404 + 4.70935E-5 * day;
        double e = 0.016709 - 1.151E-9 * day;
        // M grows by about 0.9856 degrees per day, so it is wrapped into [0, 360) before it feeds
        // the trig terms.
        double M = 356.0470 + 0.9856002585 * day;
            M = convertToCorrectDegree(M);
        double oblecl = 23.4393 - 3.563E-7 * day;
        double L = w + M;
            L=convertToCorrectDegree(L);
        double E,x,y,v,lon;
        // M + e·sin M·(1 + e·cos M) matches the eccentric anomaly up to terms in e squared,
        // leaving an error of order e cubed. The factor 180/PI turns the radian-sized e·sin M term
        // into degrees.
        E = M + (180/Math.PI)*e*Math.sin(toRad(M))*(1.0+e*Math.cos(toRad(M)));
        // x and y are the Sun's position in its orbital plane, scaled to a semi-major axis of 1;
        // atan2 returns the angle v in (-180, 180], and adding w gives the longitude.
        x = Math.cos(toRad(E))-e;
        y = Math.sin(toRad(E))*Math.sqrt(1-e*e);
        v = Math.atan2( y, x ) * (180/Math.PI);
        lon = v + w;
        lon = convertToCorrectDegree(lon);
        return lon;
    }
    
    /**
     * Repeats computeSun's steps up to x and y but returns the distance instead of the angle. The
     * planet methods pair it with computeSun to build the Sun's position vector. At E = 0 it gives
     * 1 - e, about 0.983.
     */
    public static double getSunR(double day)
    {
        double w = 282.9404 + 4.70935E-5 * day;
        double e = 0.016709 - 1.151E-9 * day;
        double M = 356.0470 + 0.9856002585 * day;
            M = convertToCorrectDegree(M);
        double oblecl = 23.4393 - 3.563E-7 * day;
        double L = w + M;
            L=convertToCorrectDegree(L);
        double E,x,y,r;
        E = M + (180/Math.PI)*e*Math.sin(toRad(M))*(1.0+e*Math.cos(toRad(M)));
        x = Math.cos(toRad(E))-e;
        y = Math.sin(toRad(E))*Math.sqrt(1-e*e);
        r = Math.sqrt(x*x+y*y);
        return r;
    }
        
    
    /**
     * Solves Kepler's equation by Newton iteration, rotates the orbital point into ecliptic
     * coordinates, takes its longitude and adds periodic correction terms. Unlike the planet
     * methods it does not add the Sun's vector, because the orbit is computed directly around the
     * centre.
     */
    public static double computeMoon(double d)
    {
        // N decreases with d, so for d beyond about 2363 days it turns negative and
        // convertToCorrectDegree takes its adding branch.
        double N = 125.1228 - 0.0529538083 * d; N = convertToCorrectDegree(N);
        double i = 5.1454;
        double w = 318.0634 + 0.1643573223 * d; w = convertToCorrectDegree(w);
        double a = 60.2666;
        double e = 0.0549;
        double M = 115.3654 + 13.0649929509 * d; M = convertToCorrectDegree(M);
        double E=0;
        // The starting guess uses the same series step as computeSun.
        double E0 = M + (180/Math.PI)*e*Math.sin(toRad(M))*(1.0+e*Math.cos(toRad(M)));
                
                
        // A Newton step for E - e·(180/PI)·sin E = M in degrees: it subtracts the residual divided
        // by its derivative, 1 - e·cos E.
        double E1 = E0 - ( E0 - (180/Math.PI)*e*Math.sin(toRad(E0)) - M ) / ( 1 - e*Math.cos(toRad(E0)));
        // The loop tests E0 - E1 itself, so it repeats only while each step lowers the estimate by
        // more than 0.0005 degrees; computeVenus, computeMars, computeJupiter, computeSaturn,
        // computeUranus and computeNeptune use the same test.
        while ( ((E0-E1)>0.0005) ) // repeat until error is
        { // less than 0.0005 degrees
            E0 = E1;
            E1 = E0 - ( E0 - (180/Math.PI)*e*Math.sin(toRad(E0)) - M ) / ( 1 - e*Math.cos(toRad(E0)));
        }     
        E = E1;        
        // x and y are the position in the orbit's own plane scaled by a, and r works out to a·(1 -
        // e·cos E).
        double x = a*( Math.cos(toRad(E)) - e );
        double y = a*Math.sqrt( 1 - e*e ) * Math.sin(toRad(E));
        double r = Math.sqrt( x*x + y*y ); // radius
        
        double v = convertToCorrectDegree( toDeg(Math.atan2( y, x )) );
        
        // Turns the in-plane point by v + w, tilts it by i and then turns it by N, giving
        // rectangular ecliptic coordinates.
        double xeclip = r*( Math.cos(toRad(N))*Math.cos(toRad(v+w)) - Math.sin(toRad(N))*Math.sin(toRad(v+w))*Math.cos(toRad(i)) );
        double yeclip = r*( Math.sin(toRad(N))*Math.cos(toRad(v+w)) + Math.cos(toRad(N))*Math.sin(toRad(v+w))*Math.cos(toRad(i)) );
        double zeclip = r*Math.sin(toRad(v+w))*Math.sin(toRad(i));
        

        // Only the longitude is taken from the ecliptic coordinates here; no latitude is computed
        // for the Moon.
        double lon = toDeg(Math.atan2( yeclip, xeclip ));
            lon = convertToCorrectDegree(lon);
            
        // Periodic perturbations of the Moon's longitude
        double Lm = N+w+M;
        // Ms repeats computeSun's M formula, and Ls matches the w + M sum that computeSun forms
        // before it wraps L.
        double Ms = 356.0470 + 0.9856002585 * d; Ms = convertToCorrectDegree(Ms);
        double Ls = 282.9404 + 4.70935E-5 * d + Ms;        
        double Mm = M;
        // D and F are not wrapped because they only appear inside sines, where D = 400 and D = 40
        // give the same value.
        double D = Lm-Ls;
        double F = Lm-N;        
        // The twelve terms are in degrees, and their coefficients add up to 2.466 in absolute
        // value, which bounds the total correction.
        double perturbation= -1.274 * Math.sin(toRad(Mm - 2*D))     // (Evection)
            + 0.658 * Math.sin(toRad(2*D))          // (Variation)
            - 0.186 * Math.sin(toRad(Ms))           // (Annual Equation)
            - 0.059 * Math.sin(toRad(2.0*Mm - 2.0*D))
            - 0.057 * Math.sin(toRad(Mm - 2.0*D + Ms))
            + 0.053 * Math.sin(toRad(Mm + 2.0*D))
            + 0.046 * Math.sin(toRad(2.0*D - Ms))
            + 0.041 * Math.sin(toRad(Mm - Ms))
            - 0.035 * Math.sin(toRad(D))
            - 0.031 * Math.sin(toRad(Mm + Ms))
            - 0.015 * Math.sin(toRad(2.0*F-2.0*D))            
            + 0.011 * Math.sin(toRad( Mm - 4.0*D));
        
        // The correction can push the wrapped longitude to anywhere in about (-2.466, 362.466), so
        // it is wrapped again.
        lon+=perturbation;
        lon=convertToCorrectDegree(lon);
  
        return lon;
    }
    /**
     * Computes the planet's heliocentric ecliptic position with the Moon's Kepler steps, then adds
     * the Sun's vector to get the longitude seen from Earth. The five methods from computeVenus to
     * computeNeptune follow the same pipeline with their own constants, and computeJupiter,
     * computeSaturn and computeUranus add perturbation terms before the shift.
     */
    public static double computeMercury(double d)
    {

        double N = 48.3313 + 3.24587E-5 * d; N = convertToCorrectDegree(N);
        double i = 7.0047 + 5.00E-8 * d;
        double w = 29.1241 + 1.01444E-5 * d; w = convertToCorrectDegree(w);
        double a = 0.387098;
        double e = 0.205635 + 5.59E-10 * d;
        double M = 168.6562 + 4.0923344368 * d; M = convertToCorrectDegree(M);
        double E=0;
            double E0 = M + (180/Math.PI)*e*Math.sin(toRad(M))*(1.0+e*Math.cos(toRad(M)));
                
                
        double E1 = E0 - ( E0 - (180/Math.PI)*e*Math.sin(toRad(E0)) - M ) / ( 1 - e*Math.cos(toRad(E0)));
        // Math.abs lets the loop stop only when a step in either direction is within 0.0005
        // degrees. Mercury's e, about 0.2056, is the largest of all the bodies, so the starting
        // series guess is furthest off here.
        while ( (Math.abs(E0-E1)>0.0005) ) // repeat until error is
        { // less than 0.0005 degrees
            E0 = E1;
            E1 = E0 - ( E0 - (180/Math.PI)*e*Math.sin(toRad(E0)) - M ) / ( 1 - e*Math.cos(toRad(E0)));
        }     
        E = E1;
        double x = a*( Math.cos(toRad(E)) - e );
        double y = a*Math.sqrt( 1 - e*e ) * Math.sin(toRad(E));
        double r = Math.sqrt( x*x + y*y ); // radius
        
        double v = convertToCorrectDegree( toDeg(Math.atan2( y, x )) );
        
        double xeclip = r*( Math.cos(toRad(N))*Math.cos(toRad(v+w)) - Math.sin(toRad(N))*Math.sin(toRad(v+w))*Math.cos(toRad(i)) );
        double yeclip = r*( Math.sin(toRad(N))*Math.cos(toRad(v+w)) + Math.cos(toRad(N))*Math.sin(toRad(v+w))*Math.cos(toRad(i)) );
        double zeclip = r*Math.sin(toRad(v+w))*Math.sin(toRad(i));
        
        double lon = toDeg(Math.atan2( yeclip, xeclip ));
            lon = convertToCorrectDegree(lon);
        
        // xh, yh and zh rebuild the heliocentric vector from lon, lat and r. For Mercury this
        // reproduces xeclip, yeclip and zeclip up to rounding, but the same shape lets the planets
        // with perturbed lon or lat carry those corrections into the result.
        double lat = toDeg(Math.atan2( zeclip, Math.sqrt( xeclip*xeclip + yeclip*yeclip ) ));
        double xh = r * Math.cos( toRad(lon) ) * Math.cos( toRad(lat) );
        double yh = r * Math.sin( toRad(lon) ) * Math.cos( toRad(lat) );
        double zh = r            *               Math.sin( toRad(lat) );
        
        // The Sun's distance and longitude from getSunR and computeSun give its vector as seen
        // from Earth. Adding it to the planet's heliocentric vector yields the Earth-centred one;
        // for example, a planet at (0, 1) and the Sun at (1, 0) give (1, 1), which is 45 degrees.
        double lonsun = computeSun(d);
        
        double rs = getSunR(d);
        double xs = rs * Math.cos( toRad(lonsun) );
        double ys = rs * Math.sin( toRad(lonsun) );
        
        double xg = xh + xs;
        double yg = yh + ys;
        
        // A longitude needs only the x and y parts, so zh does not enter atan2.
        double lonG = toDeg(Math.atan2( yg, xg ));
        lonG = convertToCorrectDegree(lonG);

        return lonG;
    }
    /**
     * Same pipeline as computeMercury with its own elements; e is small, about 0.0068, and
     * decreases slowly with d.
     */
    public static double computeVenus(double d)
    {
        double N = 76.6799 + 2.46590E-5 * d; N = convertToCorrectDegree(N);
        double i = 3.3946 + 2.75E-8 * d;
        double w = 54.8910 + 1.38374E-5 * d; w = convertToCorrectDegree(w);
        double a = 0.72333;
        double e = 0.006773 - 1.302E-9 * d;
        double M = 48.0052 + 1.6021302244 * d; M = convertToCorrectDegree(M);
        double E=0;
            double E0 = M + (180/Math.PI)*e*Math.sin(toRad(M))*(1.0+e*Math.cos(toRad(M)));
                
                
        double E1 = E0 - ( E0 - (180/Math.PI)*e*Math.sin(toRad(E0)) - M ) / ( 1 - e*Math.cos(toRad(E0)));
        while ( ((E0-E1)>0.0005) ) // repeat until error is
        { // less than 0.0005 degrees
            E0 = E1;
            E1 = E0 - ( E0 - (180/Math.PI)*e*Math.sin(toRad(E0)) - M ) / ( 1 - e*Math.cos(toRad(E0)));
        }     
        E = E1;
        double x = a*( Math.cos(toRad(E)) - e );
        double y = a*Math.sqrt( 1 - e*e ) * Math.sin(toRad(E));
        double r = Math.sqrt( x*x + y*y ); // radius
        
        double v = convertToCorrectDegree( toDeg(Math.atan2( y, x )) );
        
        double xeclip = r*( Math.cos(toRad(N))*Math.cos(toRad(v+w)) - Math.sin(toRad(N))*Math.sin(toRad(v+w))*Math.cos(toRad(i)) );
        double yeclip = r*( Math.sin(toRad(N))*Math.cos(toRad(v+w)) + Math.cos(toRad(N))*Math.sin(toRad(v+w))*Math.cos(toRad(i)) );
        double zeclip = r*Math.sin(toRad(v+w))*Math.sin(toRad(i));
        
        double lon = toDeg(Math.atan2( yeclip, xeclip ));
            lon = convertToCorrectDegree(lon);
        
        double lat = toDeg(Math.atan2( zeclip, Math.sqrt( xeclip*xeclip + yeclip*yeclip ) ));
        double xh = r * Math.cos( toRad(lon) ) * Math.cos( toRad(lat) );
        double yh = r * Math.sin( toRad(lon) ) * Math.cos( toRad(lat) );
        double zh = r            *               Math.sin( toRad(lat) );
        
        double lonsun = computeSun(d);
        
        double rs = getSunR(d);
        double xs = rs * Math.cos( toRad(lonsun) );
        double ys = rs * Math.sin( toRad(lonsun) );
        
        double xg = xh + xs;
        double yg = yh + ys;
        
        double lonG = toDeg(Math.atan2( yg, xg ));
        lonG = convertToCorrectDegree(lonG);

        return lonG;
    }
    public static double computeMars(double d)
    {
        double N = 49.5574 + 2.11081E-5 * d; N = convertToCorrectDegree(N);
        double i = 1.8497 - 1.78E-8 * d;
        double w = 286.5016 + 2.92961E-5 * d; w = convertToCorrectDegree(w);
        // a is on the scale where getSunR returns a distance near 1, which the vector sum with the
        // Sun depends on.
        double a = 1.523688;
        double e = 0.093405 + 2.516E-9 * d;
        double M = 18.6021 + 0.5240207766 * d; M = convertToCorrectDegree(M);
        double E=0;
            double E0 = M + (180/Math.PI)*e*Math.sin(toRad(M))*(1.0+e*Math.cos(toRad(M)));
                
                
        double E1 = E0 - ( E0 - (180/Math.PI)*e*Math.sin(toRad(E0)) - M ) / ( 1 - e*Math.cos(toRad(E0)));
        while ( ((E0-E1)>0.0005) ) // repeat until error is
        { // less than 0.0005 degrees
            E0 = E1;
            E1 = E0 - ( E0 - (180/Math.PI)*e*Math.sin(toRad(E0)) - M ) / ( 1 - e*Math.cos(toRad(E0)));
        }     
        E = E1;
        double x = a*( Math.cos(toRad(E)) - e );
        double y = a*Math.sqrt( 1 - e*e ) * Math.sin(toRad(E));
        double r = Math.sqrt( x*x + y*y ); // radius
        
        double v = convertToCorrectDegree( toDeg(Math.atan2( y, x )) );
        
        double xeclip = r*( Math.cos(toRad(N))*Math.cos(toRad(v+w)) - Math.sin(toRad(N))*Math.sin(toRad(v+w))*Math.cos(toRad(i)) );
        double yeclip = r*( Math.sin(toRad(N))*Math.cos(toRad(v+w)) + Math.cos(toRad(N))*Math.sin(toRad(v+w))*Math.cos(toRad(i)) );
        double zeclip = r*Math.sin(toRad(v+w))*Math.sin(toRad(i));
        
        double lon = toDeg(Math.atan2( yeclip, xeclip ));
            lon = convertToCorrectDegree(lon);
        
        double lat = toDeg(Math.atan2( zeclip, Math.sqrt( xeclip*xeclip + yeclip*yeclip ) ));
        double xh = r * Math.cos( toRad(lon) ) * Math.cos( toRad(lat) );
        double yh = r * Math.sin( toRad(lon) ) * Math.cos( toRad(lat) );
        double zh = r            *               Math.sin( toRad(lat) );
        
        double lonsun = computeSun(d);
        
        double rs = getSunR(d);
        double xs = rs * Math.cos( toRad(lonsun) );
        double ys = rs * Math.sin( toRad(lonsun) );
        
        double xg = xh + xs;
        double yg = yh + ys;
        
        double lonG = toDeg(Math.atan2( yg, xg ));
        lonG = convertToCorrectDegree(lonG);

        return lonG;
    }
    
    
    /**
     * Adds a correction built from Jupiter's and Saturn's anomalies to the heliocentric longitude
     * before the shift to Earth-centred coordinates.
     */
    public static double computeJupiter(double d)
    {
        double N = 100.4542 + 2.76854E-5 * d; N = convertToCorrectDegree(N);
        double i = 1.3030 - 1.557E-7 * d;
        double w = 273.8777 + 1.64505E-5 * d; w = convertToCorrectDegree(w);
        double a = 5.20256;
        double e = 0.048498 + 4.469E-9 * d;
        double M = 19.8950 + 0.0830853001 * d; M = convertToCorrectDegree(M);
        double E=0;
            double E0 = M + (180/Math.PI)*e*Math.sin(toRad(M))*(1.0+e*Math.cos(toRad(M)));
                
                
        double E1 = E0 - ( E0 - (180/Math.PI)*e*Math.sin(toRad(E0)) - M ) / ( 1 - e*Math.cos(toRad(E0)));
        while ( ((E0-E1)>0.0005) ) // repeat until error is
        { // less than 0.0005 degrees
            E0 = E1;
            E1 = E0 - ( E0 - (180/Math.PI)*e*Math.sin(toRad(E0)) - M ) / ( 1 - e*Math.cos(toRad(E0)));
        }     
        E = E1;
        double x = a*( Math.cos(toRad(E)) - e );
        double y = a*Math.sqrt( 1 - e*e ) * Math.sin(toRad(E));
        double r = Math.sqrt( x*x + y*y ); // radius
        
        double v = convertToCorrectDegree( toDeg(Math.atan2( y, x )) );
        
        double xeclip = r*( Math.cos(toRad(N))*Math.cos(toRad(v+w)) - Math.sin(toRad(N))*Math.sin(toRad(v+w))*Math.cos(toRad(i)) );
        double yeclip = r*( Math.sin(toRad(N))*Math.cos(toRad(v+w)) + Math.cos(toRad(N))*Math.sin(toRad(v+w))*Math.cos(toRad(i)) );
        double zeclip = r*Math.sin(toRad(v+w))*Math.sin(toRad(i));
        
        double lon = toDeg(Math.atan2( yeclip, xeclip ));
            lon = convertToCorrectDegree(lon);
        
        double lat = toDeg(Math.atan2( zeclip, Math.sqrt( xeclip*xeclip + yeclip*yeclip ) ));
        
        
        
        // Mj repeats this method's M formula and Ms repeats computeSaturn's, so both anomalies are
        // available for the cross terms.
        double Mj = 19.8950 + 0.0830853001 * d; Mj = convertToCorrectDegree(Mj);
        double Ms = 316.967 + 0.0334442282 * d; Ms = convertToCorrectDegree(Ms);
        
        // Perturbations of Jupiter's longitude by Saturn
        double perturbation= -0.332 * Math.sin(toRad(2.0*Mj - 5.0*Ms - 67.6))
            - 0.056 * Math.sin(toRad(2.0*Mj - 2.0*Ms + 21.0))
            + 0.042 * Math.sin(toRad(3.0*Mj - 5.0*Ms + 21.0))
            - 0.036 * Math.sin(toRad( Mj - 2.0*Ms ))
            + 0.022 * Math.cos(toRad( Mj -     Ms ))
            + 0.023 * Math.sin(toRad( 2.0*Mj - 3.0*Ms + 52.0))
            - 0.016 * Math.sin(toRad( Mj - 5.0*Ms - 69.0));
            
        // The seven coefficients add up to 0.527 degrees in absolute value, so the corrected
        // longitude can leave [0, 360) by that much before it is wrapped.
        lon += perturbation;
        lon = convertToCorrectDegree(lon);
        
        // Rebuilding from the corrected lon rather than from xeclip and yeclip is what carries the
        // perturbation into the Earth-centred result.
        double xh = r * Math.cos( toRad(lon) ) * Math.cos( toRad(lat) );
        double yh = r * Math.sin( toRad(lon) ) * Math.cos( toRad(lat) );
        double zh = r            *               Math.sin( toRad(lat) );
        
        double lonsun = computeSun(d);
        
        double rs = getSunR(d);
        double xs = rs * Math.cos( toRad(lonsun) );
        double ys = rs * Math.sin( toRad(lonsun) );
        
        double xg = xh + xs;
        double yg = yh + ys;
        double zg = zh;
        
        double lonG = toDeg(Math.atan2( yg, xg ));
        lonG = convertToCorrectDegree(lonG);

        return lonG; 

        
        
    }
    /**
     * Corrects both the heliocentric longitude and the latitude with Jupiter-Saturn terms before
     * the shift to Earth-centred coordinates.
     */
    public static double computeSaturn(double d)
    {
        double N = 113.6634 + 2.38980E-5 * d; N = convertToCorrectDegree(N);
        double i = 2.4886 - 1.081E-7 * d;
        double w = 339.3939 + 2.97661E-5 * d; w = convertToCorrectDegree(w);
        double a = 9.55475;
        double e = 0.055546 - 9.499E-9 * d;
        double M = 316.967 + 0.0334442282 * d; M = convertToCorrectDegree(M);
        double E=0;
            double E0 = M + (180/Math.PI)*e*Math.sin(toRad(M))*(1.0+e*Math.cos(toRad(M)));
                
                
        double E1 = E0 - ( E0 - (180/Math.PI)*e*Math.sin(toRad(E0)) - M ) / ( 1 - e*Math.cos(toRad(E0)));
        while ( ((E0-E1)>0.0005) ) // repeat until error is
        { // less than 0.0005 degrees
            E0 = E1;
            E1 = E0 - ( E0 - (180/Math.PI)*e*Math.sin(toRad(E0)) - M ) / ( 1 - e*Math.cos(toRad(E0)));
        }     
        E = E1;
        double x = a*( Math.cos(toRad(E)) - e );
        double y = a*Math.sqrt( 1 - e*e ) * Math.sin(toRad(E));
        double r = Math.sqrt( x*x + y*y ); // radius
        
        double v = convertToCorrectDegree( toDeg(Math.atan2( y, x )) );
        
        double xeclip = r*( Math.cos(toRad(N))*Math.cos(toRad(v+w)) - Math.sin(toRad(N))*Math.sin(toRad(v+w))*Math.cos(toRad(i)) );
        double yeclip = r*( Math.sin(toRad(N))*Math.cos(toRad(v+w)) + Math.cos(toRad(N))*Math.sin(toRad(v+w))*Math.cos(toRad(i)) );
        double zeclip = r*Math.sin(toRad(v+w))*Math.sin(toRad(i));
        
        double lon = toDeg(Math.atan2( yeclip, xeclip ));
            lon = convertToCorrectDegree(lon);
        
        double lat = toDeg(Math.atan2( zeclip, Math.sqrt( xeclip*xeclip + yeclip*yeclip ) ));
        
        
        
        // These are the same anomaly formulas computeJupiter uses; Ms equals this method's own M.
        double Mj = 19.8950 + 0.0830853001 * d; Mj = convertToCorrectDegree(Mj);
        double Ms = 316.967 + 0.0334442282 * d; Ms = convertToCorrectDegree(Ms);
    
/* The longitude of Saturn is modified by the following amount:
Perturbation in longitude = 0.812 * sin(2*Mj - 5*Ms - 67.6) degrees
- 0.229 * cos(2*Mj - 4*Ms - 2) degrees
+ 0.119 * sin(Mj - 2*Ms - 3) degrees
+ 0.046 * sin(2*Mj - 6*Ms - 69) degrees
+ 0.014 * sin(Mj - 3*Ms + 32) degrees        
*/
        double perturbation_lon=0.812 * Math.sin(toRad(2*Mj - 5*Ms - 67.6))
            - 0.229 * Math.cos(toRad(2*Mj - 4*Ms - 2))
            + 0.119 * Math.sin(toRad(Mj - 2*Ms - 3))
            + 0.046 * Math.sin(toRad(2*Mj - 6*Ms - 69))
            + 0.014 * Math.sin(toRad(Mj - 3*Ms + 32));
        // The longitude terms add up to at most 1.22 degrees in absolute value, so the result is
        // wrapped again.
        lon += perturbation_lon;
        lon = convertToCorrectDegree(lon);
        
/* The latitude of Saturn is modified by the following amount:
Perturbation in latitude = - 0.020 * cos(2*Mj - 4*Ms - 2) degrees
+ 0.018 * sin(2*Mj - 6*Ms - 49) degrees 
*/
        double perturbation_lat= -0.02*Math.cos(toRad(2*Mj - 4*Ms - 2))
            + 0.018 * Math.sin(toRad(2*Mj - 6*Ms - 49));
            
        // The latitude is not wrapped: atan2 with a non-negative second argument keeps it in [-90,
        // 90], and the correction is at most 0.038 degrees. It changes zh and, through cos(lat),
        // xh and yh.
        lat += perturbation_lat;
        double xh = r * Math.cos( toRad(lon) ) * Math.cos( toRad(lat) );
        double yh = r * Math.sin( toRad(lon) ) * Math.cos( toRad(lat) );
        double zh = r            *               Math.sin( toRad(lat) );
        
        double lonsun = computeSun(d);
        
        double rs = getSunR(d);
        double xs = rs * Math.cos( toRad(lonsun) );
        double ys = rs * Math.sin( toRad(lonsun) );
        
        double xg = xh + xs;
        double yg = yh + ys;
        
        double lonG = toDeg(Math.atan2( yg, xg ));
        lonG = convertToCorrectDegree(lonG);

        return lonG; 
        
        
        
    }
    /**
     * Like computeMercury, but both a and e drift with d, and a small correction from Jupiter's
     * and Saturn's anomalies adjusts the longitude.
     */
    public static double computeUranus(double d)
    {
        
        double N = 74.0005 + 1.3978E-5 * d; N = convertToCorrectDegree(N);
        double i = 0.7733 + 1.90E-8 * d;
        double w = 96.6612 + 3.0565E-5 * d; w = convertToCorrectDegree(w);
        double a = 19.18171 - 1.55E-8 * d;
        double e = 0.047318 + 7.45E-9 * d;
        double M = 142.5905 + 0.011725806 * d; M = convertToCorrectDegree(M);
        double E=0;
            double E0 = M + (180/Math.PI)*e*Math.sin(toRad(M))*(1.0+e*Math.cos(toRad(M)));
                
                
        double E1 = E0 - ( E0 - (180/Math.PI)*e*Math.sin(toRad(E0)) - M ) / ( 1 - e*Math.cos(toRad(E0)));
        while ( ((E0-E1)>0.0005) ) // repeat until error is
        { // less than 0.0005 degrees
            E0 = E1;
            E1 = E0 - ( E0 - (180/Math.PI)*e*Math.sin(toRad(E0)) - M ) / ( 1 - e*Math.cos(toRad(E0)));
        }     
        E = E1;
        double x = a*( Math.cos(toRad(E)) - e );
        double y = a*Math.sqrt( 1 - e*e ) * Math.sin(toRad(E));
        double r = Math.sqrt( x*x + y*y ); // radius
        
        double v = convertToCorrectDegree( toDeg(Math.atan2( y, x )) );
        
        double xeclip = r*( Math.cos(toRad(N))*Math.cos(toRad(v+w)) - Math.sin(toRad(N))*Math.sin(toRad(v+w))*Math.cos(toRad(i)) );
        double yeclip = r*( Math.sin(toRad(N))*Math.cos(toRad(v+w)) + Math.cos(toRad(N))*Math.sin(toRad(v+w))*Math.cos(toRad(i)) );
        double zeclip = r*Math.sin(toRad(v+w))*Math.sin(toRad(i));
        
        double lon = toDeg(Math.atan2( yeclip, xeclip ));
            lon = convertToCorrectDegree(lon);
        
        double lat = toDeg(Math.atan2( zeclip, Math.sqrt( xeclip*xeclip + yeclip*yeclip ) ));
        
        
        
        double Mj = 19.8950 + 0.0830853001 * d; Mj = convertToCorrectDegree(Mj);
        double Ms = 316.967 + 0.0334442282 * d; Ms = convertToCorrectDegree(Ms);
        // Mu repeats this method's own M formula; the three correction terms add up to at most
        // 0.09 degrees.
        double Mu = 142.5905 + 0.011725806 * d; Mu = convertToCorrectDegree(Mu);
        
/* The longitude of Uranus is modified by the following amount:
Perturbation in longitude = 0.040 * sin(Ms - 2*Mu + 6) degrees
+ 0.035 * sin(Ms - 3*Mu + 33) degrees
- 0.015 * sin(Mj - Mu + 20) degrees
*/
        double perturbation= 0.040 * Math.sin(toRad(Ms - 2*Mu + 6))
                +0.035 * Math.sin(toRad(Ms - 3*Mu + 33))
                -0.015 * Math.sin(toRad(Mj - Mu + 20));
        lon += perturbation;
        lon = convertToCorrectDegree(lon);
        
        
        double xh = r * Math.cos( toRad(lon) ) * Math.cos( toRad(lat) );
        double yh = r * Math.sin( toRad(lon) ) * Math.cos( toRad(lat) );
        double zh = r            *               Math.sin( toRad(lat) );
        
        double lonsun = computeSun(d);
        
        double rs = getSunR(d);
        double xs = rs * Math.cos( toRad(lonsun) );
        double ys = rs * Math.sin( toRad(lonsun) );
        
        double xg = xh + xs;
        double yg = yh + ys;
        
        double lonG = toDeg(Math.atan2( yg, xg ));
        lonG = convertToCorrectDegree(lonG);

        return lonG; 
        

        
        
    }
    
    /**
     * Same pipeline as computeMercury with no perturbation terms; a drifts with d, and w decreases
     * slowly as d grows.
     */
    public static double computeNeptune(double d)
    {
        
        double N = 131.7806 + 3.0173E-5 * d; N = convertToCorrectDegree(N);
        double i = 1.7700 - 2.55E-7 * d;
        double w = 272.8461 - 6.027E-6 * d; w = convertToCorrectDegree(w);
        double a = 30.05826 + 3.313E-8 * d;
        double e = 0.008606 + 2.15E-9 * d;
        double M = 260.2471 + 0.005995147 * d; M = convertToCorrectDegree(M);
        double E=0;
            double E0 = M + (180/Math.PI)*e*Math.sin(toRad(M))*(1.0+e*Math.cos(toRad(M)));
                
                
        double E1 = E0 - ( E0 - (180/Math.PI)*e*Math.sin(toRad(E0)) - M ) / ( 1 - e*Math.cos(toRad(E0)));
        while ( ((E0-E1)>0.0005) ) // repeat until error is
        { // less than 0.0005 degrees
            E0 = E1;
            E1 = E0 - ( E0 - (180/Math.PI)*e*Math.sin(toRad(E0)) - M ) / ( 1 - e*Math.cos(toRad(E0)));
        }     
        E = E1;
        double x = a*( Math.cos(toRad(E)) - e );
        double y = a*Math.sqrt( 1 - e*e ) * Math.sin(toRad(E));
        double r = Math.sqrt( x*x + y*y ); // radius
        
        double v = convertToCorrectDegree( toDeg(Math.atan2( y, x )) );
        
        double xeclip = r*( Math.cos(toRad(N))*Math.cos(toRad(v+w)) - Math.sin(toRad(N))*Math.sin(toRad(v+w))*Math.cos(toRad(i)) );
        double yeclip = r*( Math.sin(toRad(N))*Math.cos(toRad(v+w)) + Math.cos(toRad(N))*Math.sin(toRad(v+w))*Math.cos(toRad(i)) );
        double zeclip = r*Math.sin(toRad(v+w))*Math.sin(toRad(i));
        
        double lon = toDeg(Math.atan2( yeclip, xeclip ));
            lon = convertToCorrectDegree(lon);
        
        double lat = toDeg(Math.atan2( zeclip, Math.sqrt( xeclip*xeclip + yeclip*yeclip ) ));
        
        
        
        double xh = r * Math.cos( toRad(lon) ) * Math.cos( toRad(lat) );
        double yh = r * Math.sin( toRad(lon) ) * Math.cos( toRad(lat) );
        double zh = r            *               Math.sin( toRad(lat) );
        
        double lonsun = computeSun(d);
        
        double rs = getSunR(d);
        double xs = rs * Math.cos( toRad(lonsun) );
        double ys = rs * Math.sin( toRad(lonsun) );
        
        double xg = xh + xs;
        double yg = yh + ys;
        
        double lonG = toDeg(Math.atan2( yg, xg ));
        lonG = convertToCorrectDegree(lonG);

        return lonG; 

        
        
        
    }
    
    
    /**
     * Splits an angle into a degree within its 30-degree sign, the sign abbreviation and the
     * truncated minutes, joined with no separators: 45.5 gives 15, "Tau" and 30, so "15Tau30". The
     * input must lie in [0, 360), as convertToCorrectDegree produces, or getSignName's index
     * leaves 0..11.
     */
    public static String getDegreeAndMinute(double degree)
    {
        int integerPart=0;
        double decimalPart=0;
        integerPart = (int) degree;
        decimalPart = degree - integerPart;
        // The cast truncates, so 45.999 gives 59 minutes rather than rounding up to 60.
        int minute = (int) (decimalPart * 60);
        int signDeg = integerPart % 30; 
        int signNum = integerPart / 30;        
        return signDeg + getSignName(signNum) + minute;
    }
    
    /**
     * Uses the same split as getDegreeAndMinute but returns only the sign name; for example, 359.9
     * lies in band 11 and gives "Pis".
     */
    public static String getSign(double degree)
    {
        int integerPart=0;
        double decimalPart=0;
        integerPart = (int) degree;
        decimalPart = degree - integerPart;
        int minute = (int) (decimalPart * 60);
        int signDeg = integerPart % 30; 
        int signNum = integerPart / 30;        
        return getSignName(signNum);
    }


    // true when degree2 lies less than 180 degrees ahead of degree1
    public static boolean isBefore(double degree1, double degree2)
    {
        // Equal angles would give a difference of 0, which is below 180, so they are ruled out
        // first. For example, (350, 10) gives 20 and so true, while (10, 350) gives 340 and so
        // false; a difference of exactly 180 is false here and in isAfter.
        if (degree1 == degree2) return false;
        double diff = convertToCorrectDegree(degree2-degree1);
        if (diff < 180) return true;
        return false;
    }
    
    /**
     * True when the wrapped difference is over 180, meaning degree2 lies less than 180 behind
     * degree1; for example, (10, 350) gives 340 and so true.
     */
    public static boolean isAfter(double degree1, double degree2)
    {
        if (degree1 == degree2) return false;
        double diff = convertToCorrectDegree(degree2-degree1);
        if (diff > 180) return true;
        return false;
    }
        
    /**
     * Like isBefore, but equal angles count as before.
     */
    public static boolean isBeforeOrEqual(double degree1, double degree2)
    {
        if (degree1 == degree2) return true;
        double diff = convertToCorrectDegree(degree2-degree1);
        if (diff < 180) return true;
        return false;
    }
    
    public static boolean isAfterOrEqual(double degree1, double degree2)
    {
        // This check is needed here because a difference of 0 never exceeds 180.
        if (degree1 == degree2) return true;
        double diff = convertToCorrectDegree(degree2-degree1);
        if (diff > 180) return true;
        return false;
    }
    
    /**
     * True when degree lies on the arc going forward from degree1 to degree2, within half a circle
     * of each end. For example, with the arc from 350 to 20, the angle 5 gives 15 from the start
     * and 345 from the end, so true, while 30 gives 10 from the end, which is not over 180, so
     * false.
     */
    public static boolean isBetween(double degree1, double degree2, double degree)
    {
        if (isBeforeOrEqual(degree1,degree) && (isAfterOrEqual(degree2,degree))) return true;
        return false;
    }
    
    
    
    /**
     * Maps a band number 0..11 to a sign abbreviation, with 0 meaning 0 to 30 degrees ("Ari"); any
     * other index throws ArrayIndexOutOfBoundsException. The table is rebuilt on every call.
     */
    private static String getSignName(int num)
    {
        String[] signs = {"Ari", "Tau", "Gem", "Can", "Leo", "Vir", "Lib", "Sco", "Sag", "Cap", "Aqu", "Pis"};
        return signs[num];
    }
    
    
    
    
    

}
