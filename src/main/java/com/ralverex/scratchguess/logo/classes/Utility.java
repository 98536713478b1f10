/*
 * Stateless static helpers. One scores how alike two strings are as a percentage based on edit
 * distance. Others serialize and deserialize objects to byte arrays, check whether a package is
 * installed, turn a pack id into its display name, and map a percentage to a coin reward. None of
 * the methods depend on each other.
 */
package com.ralverex.scratchguess.logo.classes;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class Utility {
	/**
	 * Computes the Levenshtein edit distance between the two lower-cased strings, using two
	 * rolling rows, then scales it by the longer length. Example: "nike" against "nika" has
	 * distance 1 and length 4, so the result is 100 - 25 = 75.
	 */
	public static int getStringSimilarityPercentage(String input1, String input2){
		input1 = input1.toLowerCase(); 
		input2 = input2.toLowerCase(); 

		  if (input1 == null || input2 == null) {
		    throw new IllegalArgumentException("Strings must not be null");
		  }

		  // for an empty string the edit distance is returned as is
		  if (input1.length() == 0) {
		    return input2.length();
		  }
		  if (input2.length() == 0) {
		    return input1.length();
		  }

		  // p holds the previous row and d the row being built. Both are indexed by position in
		  // input1, so memory grows only with input1's length.
		  int[] p = new int[input1.length() + 1]; 
		  int[] d = new int[input1.length() + 1]; 
		  int[] _d;

		  int i; // iterates through input1
		  int j; // iterates through input2
		  char t_j; // jth character of input2

		  int cost; // cost

		  for (i = 0; i <= input1.length(); i++) {
		    // The first row holds the cost of turning each prefix of input1 into the empty string.
		    p[i] = i;
		  }
		  
		  for (j = 1; j <= input2.length(); j++) {
		    t_j = input2.charAt(j - 1);
		    // d[0] = j is the cost of building the first j characters of input2 from nothing.
		    d[0] = j;
		    
		    for (i = 1; i <= input1.length(); i++) {
		      cost = input1.charAt(i - 1) == t_j ? 0 : 1;
		      // minimum of cell to the left+1, to the top+1, diagonally left and up +cost				
		      d[i] = Math.min(Math.min(d[i - 1] + 1, p[i] + 1),  p[i - 1] + cost);  
		    }

		    // copy current distance counts to 'previous row' distance counts
		    _d = p;
		    // Swapping references reuses the two arrays instead of allocating a new row for each
		    // character of input2.
		    p = d;
		    d = _d;
		} 

		// our last action in the above loop was to switch d and p, so p now contains the most recent result.
		
		int result = 100 - (int) (p[input1.length()] / (double)Math.max(input1.length(), input2.length()) * 100);  
		return result; 
	}
	
	
	
	 /**
	  * Returns null after logging on an IOException; the object graph must be Serializable to be
	  * written.
	  */
	 public static byte[] serializeObject(Object object) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				ObjectOutput out = new ObjectOutputStream(bos);
				out.writeObject(object);
				out.close();
				return bos.toByteArray();
			} catch (IOException e) {
				Log.e("serializeObject","error", e);
			}
			return null;
		}

		/**
		 * Returns null after logging if the bytes are unreadable or name a class that cannot be
		 * found.
		 */
		public static Object deserializeObject(byte[] b) {
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
				Object object = in.readObject();
				in.close();
				return object;
			} catch (ClassNotFoundException cnfe){
				 Log.e("deserializeObject", "class not found error", cnfe);
				 return null;
			}catch (IOException ioe) {
				Log.e("deserializeObject","io error", ioe);
				return null;
			}
			
		}
		
		
		/**
		 * getPackageInfo throws NameNotFoundException when no package with that name is visible,
		 * and that exception becomes false.
		 */
		public static boolean isAppInstalled(String packageName, Context context) {
		    PackageManager pm = context.getPackageManager();
		    boolean installed = false;
		    try {
		       pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		       installed = true;
		    } catch (PackageManager.NameNotFoundException e) {
		       installed = false;
		    }
		    return installed;
		}
		
		
		
		/**
		 * Any id without a case, such as 7 to 9 or a negative id, gets the same name as pack 1.
		 */
		public static String convertLogoPackIdToString(int id){
			switch (id) {
			case Constants.PACK_WORLD_BRANDS1: // id=1
				return "World Brands 1";
			case Constants.PACK_WORLD_BRANDS2: // id=2
				return "World Brands 2";
			case Constants.PACK_SPORT: // id=3
				return "Sport";
			case Constants.PACK_MUSIC: // id=4
				return "Music";
			case Constants.PACK_CARS: // id=5
				return "Cars";
			case Constants.PACK_IT: // id=6
				return "Internet & technology";
			case Constants.PACK_COMMING_SOON: // id=10
				return "Comming Soon";
			case Constants.PACK_SCRATCH_ADS: // id=11
				return "Scratch and Guess";
			case Constants.PACK_SCRATCH_FRIENDS_ADS: // id=12
				return "Scratch with Friends";
			default:
				return "World Brands 1";
			}
		}
		
		
		/**
		 * A lower percentage earns more coins. 10 or less, including negative values, gives 15. 45
		 * gives 8. 50 gives 7 and 51 gives 6. Anything above 83 gives 1. Each band is checked in
		 * ascending order, and the first band that matches decides the result.
		 */
		public static int convertPercentsToCoins(int percentage){
			if(percentage <= 10){
				return 15; 
			}else{
				if(percentage > 10 && percentage <= 12){
					return 14; 
				}else{
					if(percentage > 12 && percentage <= 13){
						return 13; 
					}else{
						if(percentage > 12 && percentage <= 13){
							return 13; 
						}else{
							if(percentage > 13 && percentage <= 19){
								return 12; 
							}else{
								if(percentage > 19 && percentage <= 23){
									return 12; 
								}else{
									if(percentage > 23 && percentage <= 29){
										return 11; 
									}else{
										if(percentage > 29 && percentage <= 33){
											return 10; 
										}else{
											if(percentage > 33 && percentage <= 39){
												return 9; 
											}else{
												if(percentage > 39 && percentage <= 43){
													return 9; 
												}else{
													if(percentage > 43 && percentage <= 49){
														return 8; 
													}else{
														if(percentage > 49 && percentage <= 50){
															return 7; 
														}else{
															if(percentage > 50 && percentage <= 53){
																return 6; 
															}else{
																if(percentage > 53 && percentage <= 59){
																	return 6; 
																}else{
																	if(percentage > 59 && percentage <= 63){
																		return 5; 
																	}else{
																		if(percentage > 63 && percentage <= 69){
																			return 4; 
																		}else{
																			if(percentage > 69 && percentage <= 73){
																				return 3; 
																			}else{
																				if(percentage > 73 && percentage <= 79){
																					return 3; 
																				}else{
																					if(percentage > 79 && percentage <= 83){
																						return 2; 
																					}else{
																						if(percentage > 83 ){
																							return 1; 
																						}else{
																							return percentage;
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
				
				
			
			
	}
