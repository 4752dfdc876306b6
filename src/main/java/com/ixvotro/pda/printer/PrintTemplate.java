/*
 * Loads a JSON print template and prints JSON data through a Printer by pairing template entries
 * with data values. loadTemplate must succeed first; printFile then walks the "general" array in
 * order, and printItem turns one entry into a PrintItemCfg and one formatted line.
 */
package com.ixvotro.pda.printer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintTemplate{
	private JSONObject template;
	
	public boolean loadTemplate(InputStream in){
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
			StringBuilder fileContent = new StringBuilder();
			String inputStr;
			// readLine drops line breaks, so lines are joined without them; JSON still parses,
			// since breaks between tokens are only whitespace.
			while ((inputStr = reader.readLine()) != null) {
				fileContent.append(inputStr);
			}
			try{
				template = new JSONObject(fileContent.toString());
				return true;
			}catch(JSONException e){
				e.printStackTrace();
			}
			return false;
		} catch ( IOException e) {
			return false;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Requires a successful loadTemplate. Entries in "general" with "arryname" repeat their
	 * "value" formats for every element of that data array; others print against the top-level
	 * data. A template or data with the wrong JSON type stops printing and returns false.
	 */
	public boolean printFile(JSONObject data, Printer printer){

		try{
			JSONArray arrayObj = template.getJSONArray("general"); 
			for(int i=0; i < arrayObj.length(); i++){
				JSONObject obj = arrayObj.getJSONObject(i);

				if(obj.has("arryname")){
					String arryname = obj.getString("arryname");
					if(data.has(arryname)){
						JSONArray groupJList = data.getJSONArray(arryname);
						JSONArray printFormats = obj.getJSONArray("value");
						for( int k=0; k < groupJList.length(); k++){
							JSONObject item = groupJList.getJSONObject(k);

							for(int j=0; j < printFormats.length(); j++){
								JSONObject itemformat = printFormats.getJSONObject(j);
								// printItem results are not checked, so printFile returns true
								// even if a write fails; only a JSONException returns false.
								printItem(item, itemformat, printer);
							}

						}
					}
				}else{
					printItem(data, obj, printer);
				}
			}
			// A new config holds zeros, so the closing blank lines reset the printer's cached
			// align, size and style to zero.
			PrintItemCfg cfg = new PrintItemCfg();
			printer.print("\n\n", cfg);
		}catch(JSONException e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	boolean printItem(JSONObject data, JSONObject obj, Printer printer){

		try {
			PrintItemCfg cfg = new PrintItemCfg();
			// Missing numeric keys read as 0; left and width become printer dots.
			cfg.left = printer.Physical2LogicalPixel(obj.optInt("left"));
			cfg.size = obj.optInt("size");
			cfg.style = (byte)obj.optInt("style");
			cfg.align = (byte)obj.optInt("align");
			cfg.width = printer.Physical2LogicalPixel(obj.optInt("width"));
			cfg.textAlign = obj.optInt("text_align");
			if(obj.has("font"))
				cfg.font = obj.getString("font");
			// Without "value", the "format" text prints as is.
			if(!obj.has("value")){
				return printer.print(obj.getString("format"), cfg);
			}
			Object jValue = data.opt(obj.getString("value"));
			// A value key absent from data prints nothing and counts as success.
			if(jValue == null)
				return true;
			String line = null;
			String format = obj.getString("format");
			// The format conversion must match the JSON type: "Total %.2f" with 12.5 prints "Total
			// 12.50", while "%d" with 12.5 throws and is caught below.
			if(jValue instanceof Integer || jValue instanceof Long){
				long intToUse = ((Number) jValue).longValue();
				line = String.format(format, intToUse);
			}else if(jValue instanceof Float || jValue instanceof Double){
				double floatToUse = ((Number) jValue).doubleValue();
				line = String.format(format, floatToUse);
			}else if(!JSONObject.NULL.equals(jValue)){
				String stringToUse = data.getString(obj.getString("value"));
				line = String.format(format, stringToUse);
			}
			return printer.print(line, cfg);

		} catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}
}
