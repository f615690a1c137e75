/*
 * Writes a plain-text natal report for one horoscope to
 * reports/<horoscopeName>/<horoscopeName>.txt. The caller sets the public inputs pdpUtil,
 * pdpUtil2, pfd and horoscopeName, then calls generateReport. That method shares those inputs with
 * the activation processor, loads the features from pdpUtil and opens the file. It then writes
 * four sections in order: houses, planets, features, and each feature's relations to houses. All
 * print helpers write through the shared generalPw writer, which generateReport closes at the end.
 */
package telbetor.gui.eventstable;

import telbetor.Computations;
import telbetor.PlanetDegree;
import telbetor.analyse.Feature;
import telbetor.analyse.PDPUtil;
import telbetor.analyse.PDPUtil2;
import telbetor.analyse.PlanetWithRelations;
import telbetor.analyse.ProfileData;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

public class ReportGenerator {
	
	boolean HOUSE_RULER_SHOULD_BE_OCCUPANT_IN_FEATURE = true;
	
	public PDPUtil pdpUtil;
	public PDPUtil2 pdpUtil2;
	public ProfileData pfd;        //natal planets and houses
	
	public List<Feature> features;
	public String horoscopeName;
	
	private PrintWriter generalPw;
	
	private String fileLocation="reports/";
	ActivationProcessor activationProcessor = new ActivationProcessor();
	
	public void generateReport(){
		
		// The processor receives the same inputs and the same feature list, so both objects work
		// on one chart.
		activationProcessor.pdpUtil= pdpUtil;
		activationProcessor.pdpUtil2= pdpUtil2;
		activationProcessor.pfd = pfd;
		activationProcessor.horoscopeName = horoscopeName;
		
		// Any list the caller stored in features beforehand is replaced here by pdpUtil's list.
		features = pdpUtil.getFeatures();
		activationProcessor.features = features;
		
		createFiles();
		// The failure to open the report was printed by createFiles; there is nothing to write to.
		if(generalPw==null)
			return;
		
		// The finally block closes the file even when a section throws partway, for example a
		// house with no entry in one of pfd's maps.
		try{
			printHouses();
			printPlanets();
			printFeatures();
			printFeatureNatalRelations();
		}finally{
			generalPw.close();
		}
	
	}
	
	/**
	 * Exceptions are printed and not rethrown, and leave generalPw null. PrintWriter(File)
	 * truncates an existing file, so each run replaces the earlier report of the same name.
	 */
	private void createFiles(){
		// Cleared first, so a failed open leaves null rather than a writer from an earlier run.
		generalPw = null;
		try{
			File f1= new File(fileLocation+horoscopeName);
			if(f1.exists() && f1.isDirectory()){
				f1.delete();
			}
			// mkdirs creates both reports/ and the horoscope folder when neither exists.
			new File(fileLocation+horoscopeName).mkdirs();
			// With horoscopeName "chart1" the path is reports/chart1/chart1.txt.
			f1 = new File(fileLocation+horoscopeName+"/"+horoscopeName+".txt");
			f1.createNewFile();
			generalPw = new PrintWriter(f1);
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	/**
	 * Builds a key of the form planet-dispositee-house from the three display names.
	 */
	public static String getKey(Feature f,PlanetDegree house){
		return f.planet.getPlanetNameString()+"-"+f.dispositee.getPlanetNameString()+"-"+house.getPlanetNameString();
	}
	
	private void printHouses(){
		List<PlanetDegree> hs = pfd.getHouses();
		for(PlanetDegree pd:hs){
			printHouse(generalPw,pd,null);
		}
		println(generalPw,"----------------------------");
	}
	
	/**
	 * When rlrs is null, the rulers come from the house degree. Passing a list prints exactly the
	 * rulers a feature links to that house instead. Each house needs an entry, possibly empty, in
	 * both houseVsOccupantsMap and houseVsAspectorsMap, or the loops below throw
	 * NullPointerException.
	 */
	private void printHouse(PrintWriter pw, PlanetDegree pd, List<Integer> rlrs){
		print(pw,pd.getPlanetNameString()+"\t Rulers:");
		
		if(rlrs==null){
			rlrs = Computations.getRulersList(pd.getDegree());	
		}
		
		for ( int rlr: rlrs){
			print(pw,PlanetDegree.getPlanetNameString(rlr)+",");
		}
		print(pw,";\t Occupants: ");
		List<PlanetWithRelations> occpl = pfd.houseVsOccupantsMap.get(pd);
		for(PlanetWithRelations pwr: occpl){
			print(pw,pwr.planet.getPlanetNameString()+",");
		}
		print(pw,";\t\t Aspectors: ");
		occpl = pfd.houseVsAspectorsMap.get(pd);
		for(PlanetWithRelations pwr: occpl){
			print(pw,pwr.planet.getPlanetNameString()+",");
		}
		println(pw,"");
	}

	private void printPlanets(){
		List<PlanetDegree> ps = pfd.getPlanets();
		for(PlanetDegree pd:ps){
			printPlanet(generalPw,pd);
		}
		println(generalPw,"----------------------------");
	}
	
	/**
	 * Uses the same line layout as printHouse, but the rulers always come from the planet's degree
	 * and the lists come from the planet-keyed maps.
	 */
	private void printPlanet(PrintWriter pw, PlanetDegree pd){
		print(pw,pd.getPlanetNameString()+"\t Rulers:");
		
		List<Integer> rlrs = Computations.getRulersList(pd.getDegree());	
		
		for ( int rlr: rlrs){
			print(pw,PlanetDegree.getPlanetNameString(rlr)+",");
		}
		print(pw,";\t Occupants: ");
		List<PlanetWithRelations> occpl = pfd.planetVsOccupantsMap.get(pd);
		for(PlanetWithRelations pwr: occpl){
			print(pw,pwr.planet.getPlanetNameString()+",");
		}
		print(pw,";\t\t Aspectors: ");
		occpl = pfd.planetVsAspectorsMap.get(pd);
		for(PlanetWithRelations pwr: occpl){
			print(pw,pwr.planet.getPlanetNameString()+",");
		}
		println(pw,"");
	}
	
	private void printFeatures(){
		println(generalPw,"Natal Features:");
		for(Feature f: features){
			printFeature(generalPw,f);
		}
		println(generalPw,"-------------------\n");
	}
	
	/**
	 * A house is listed under a feature only when isHousePart returns a non-empty ruler list. A
	 * feature linked to no house prints only its closing divider.
	 */
	private void printFeatureNatalRelations(){	
		
		println(generalPw,"Feature Natal Relations");
		for(Feature f: features){
			
			List<PlanetDegree> hs = pfd.getHouses();
			
			//find associated houses, rulers
			for(PlanetDegree pd:hs){
				List<Integer> rlrs = f.isHousePart(pd,pfd);
				if(rlrs.size()>0){
					printFeature(generalPw,f);
					printHouse(generalPw,pd,rlrs);
					
					for(int rlr:rlrs){
						// Resolves the ruler id to the natal planet, so its own rulers, occupants
						// and aspectors can be printed.
						PlanetDegree ruler = pfd.getPlanetByName(rlr);
						printPlanet(generalPw,ruler);
						printHouseFeatureRelations(generalPw,pd,rlr,f);
					}
					println(generalPw,"-------");
				}
			}
			println(generalPw,"-------------------\n");
		}
	}
	
	/**
	 * Makes six checks. Aspects print as "a -> b" and joins as "a : b". Each check that holds
	 * appends one segment, and the line is ended even when none holds.
	 */
	private void printHouseFeatureRelations(PrintWriter pw,PlanetDegree house,int rlr, Feature f){
		if(pfd.inAspect(rlr, house.getName(), false ))
			print(pw,house.getPlanetNameString()+" -> "+PlanetDegree.getPlanetNameString(rlr)+"; ");
		if(pfd.inAspect(f.planet.getName(), house.getName(), false ))
			print(pw,house.getPlanetNameString()+" -> "+f.planet.getPlanetNameString()+"; ");
		if(pfd.inAspect(f.planet.getName(), rlr,true))
			print(pw,PlanetDegree.getPlanetNameString(rlr)+" -> "+f.planet.getPlanetNameString()+"; ");
		if(pfd.join(f.planet.getName(), house.getName(),false))
			print(pw,house.getPlanetNameString()+" : "+f.planet.getPlanetNameString()+"; ");
		if(pfd.join(rlr, house.getName(),false))
			print(pw,house.getPlanetNameString()+" : "+PlanetDegree.getPlanetNameString(rlr)+"; ");
		if(pfd.join(f.planet.getName(), rlr,true))
			print(pw,PlanetDegree.getPlanetNameString(rlr)+" : "+f.planet.getPlanetNameString()+"; ");
		println(pw,"");
	}
	
	/**
	 * Only events whose time period is greater than 2 are written, each indented by a tab.
	 */
	private void printActivations(){
		for(Feature f: features){
			java.util.Set<Event2> dates = pdpUtil.getActivations(f);
			for(Event2 evt: dates){
				if(evt.getTimePeriod()>2){
					println(generalPw,new StringBuilder().append("\t").append(evt).toString());
				}
			}
		}
	}
	
	/**
	 * The dispositee's joins and aspects are printed only when its id differs from the planet's. A
	 * self-disposited feature therefore shows each list once.
	 */
	private void printFeature(PrintWriter pw,Feature f){
		if(f.isActive()){
			print(pw,"ACTIVE ");			
		}
		print(pw,f.toString());	
		printjoins(pw,f.planet);
		if(f.planet.getName()!=f.dispositee.getName()) printjoins(pw,f.dispositee);
		printasps(pw,f.planet);
		if(f.planet.getName()!=f.dispositee.getName()) printasps(pw,f.dispositee);
		println(pw,"");
	}
	
	private void printjoins(PrintWriter pw, PlanetDegree planet){
		// Output looks like " [P(H1,) : Q(H2,H3,),] ", where each name carries the houses it
		// joins. Trailing commas are kept.
		String s = " ["+PlanetDegree.getPlanetNameString(planet.getName())+getAssociatedHouses(pfd.getHouseJoinsOfPlanet(planet))+" : ";
		List<PlanetDegree> joins = pfd.getPlanetJoins(planet.getName());
		for(PlanetDegree pd:joins){
			s = s+ PlanetDegree.getPlanetNameString(pd.getName())+ getAssociatedHouses(pfd.getHouseJoinsOfPlanet(pd))+",";
		}
		print(pw,s+"] ");
	}
	
	private void printasps(PrintWriter pw, PlanetDegree planet){
		String s = " ["+PlanetDegree.getPlanetNameString(planet.getName())+" -> ";
		List<PlanetDegree> asps = pfd.getPlanetAspects(planet.getName());
		for(PlanetDegree pd:asps){
			s = s+ PlanetDegree.getPlanetNameString(pd.getName())+getAssociatedHouses(pfd.getHouseJoinsOfPlanet(pd))+",";
		}
		print(pw,s+"] ");
	}
	
	/**
	 * Two houses give "(H1,H2,)", and an empty list gives "()".
	 */
	private String getAssociatedHouses(List<PlanetDegree> houseJoinsOfPlanet) {
		String s = "(";
		for(PlanetDegree pd:houseJoinsOfPlanet){
			s = s+PlanetDegree.getPlanetNameString(pd.getName())+",";
		}
		s = s + ")";
		return s;
	}

	/**
	 * Flushing after every write keeps the report on disk up to the last completed line if a later
	 * step fails.
	 */
	public void print(PrintWriter pw, String text){
		pw.print(text);
		pw.flush();
	}
	
	public void println(PrintWriter pw, String text){
		pw.println(text);
		pw.flush();
	}
}
