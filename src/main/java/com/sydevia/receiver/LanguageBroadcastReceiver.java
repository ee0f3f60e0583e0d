package com.sydevia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lib.FunSDK;

import java.util.Locale;

public class LanguageBroadcastReceiver extends BroadcastReceiver {
	private Context mContext = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored. All language and country comparisons below ignore case.
		if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {	
			String lan=Locale.getDefault().getLanguage();
			String setLan="en.txt";
			// Chinese splits by country: TW or HK gets zh_TW.txt, and any other country gets
			// zh_CN.txt. For example, zh_HK loads language/zh_TW.txt.
			if(lan.compareToIgnoreCase("zh")==0)
			{
				String s=Locale.getDefault().getCountry();
				if(s.compareToIgnoreCase("TW")==0 ||s.compareToIgnoreCase("HK")==0)
					setLan="zh_TW.txt";
				else
					setLan="zh_CN.txt";
			}
			else if(lan.compareToIgnoreCase("ko")==0)
			{
				String s=Locale.getDefault().getCountry();
				// Korean needs country KR; ko with any other country keeps en.txt.
				if(s.compareToIgnoreCase("KR")==0)
					setLan="ko_KR.txt";
				
			}
			else if(lan.compareToIgnoreCase("vi")==0){
	            // Each of the remaining languages maps to one fixed file whatever the country.
	            setLan="vi_CN.txt";            
	        }
			else if(lan.compareToIgnoreCase("de")==0){
	            setLan="de_US.txt";            
	        }
			else if(lan.compareToIgnoreCase("es")==0){
	            setLan="es_US.txt";            
	        }
			else if(lan.compareToIgnoreCase("fr")==0){
	            setLan="fr_US.txt";            
	        }
			else if(lan.compareToIgnoreCase("it")==0){
	            setLan="it_US.txt";            
	        }
			else if(lan.compareToIgnoreCase("ja")==0){
	            setLan="ja_CN.txt";            
	        }
			else if(lan.compareToIgnoreCase("pt")==0){
	            setLan="pt_BR.txt";            
	        }
			else if(lan.compareToIgnoreCase("th")==0){
	            setLan="th_CN.txt";            
	        }
			else if(lan.compareToIgnoreCase("tr")==0){
	            setLan="tr.txt";            
	        }
	        else if(lan.compareToIgnoreCase("ru")==0){
	            setLan="ru_CN.txt";            
	        }
			FunSDK.InitLanguage(context.getAssets(), "language/" + setLan);// 语言初始化
		}
	}
}
