/*
 * Feeds the lock screen's signal display by registering PhoneStateListeners with whichever
 * telephony API SimCardUtil.detectSimMode reports for the device. startListening calls
 * stopListening first, then creates the listeners for the detected mode (in most modes one per SIM
 * slot) and registers them, mostly through reflection, for signal-strength and service-state
 * events. stopListening detects the mode again and unregisters the stored instances with
 * LISTEN_NONE through the same API, so the fields must still hold the objects that were
 * registered. Only the fallback branch uses the inner listener shown here, which writes operator,
 * network generation and signal text to LockScreenHiddenActivity at most once per second.
 */
package com.elvator.lockscreen;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import app.signal.BasicSignalListener;
import app.signal.CpSignalListener;
import app.telephony.signal.DefaultSimSignalListener;
import app.signal.DsSignalListener;
import app.signal.GeminiSignalListener;
import app.signal.MiuiSignalListener;
import app.signal.PhoneServiceSignalListener;
import app.signal.SimSignalListener;
import app.signal.SlotSignalListener;
import app.signal.SubIdSignalListener;
import app.signal.SubscriptionSignalListener;

import com.yulong.android.telephony.CPPhoneStateListener;

import java.lang.reflect.Method;

public class SignalStrengthReporter{
	private final Context context;
    private final TelephonyManager telephonyManager;
    /**
     * These hold the slot 0 and slot 1 listeners in the two-SIM modes. They are kept so
     * stopListening can pass the very same instances with LISTEN_NONE, because a newly created
     * listener object would not unregister the old one.
     */
    private PhoneStateListener primaryListener, secondaryListener;
    /**
     * Used only in the modeYulong branch, whose listenDual takes a CPPhoneStateListener rather
     * than a PhoneStateListener, so it needs its own field; one listener is registered there
     * instead of two.
     */
    private CPPhoneStateListener cpListener;

    public SignalStrengthReporter(Context context) {
        this.context = context;

        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);	
    }

    /**
     * Time of the last report, shared by every SignalStrengthListener instance; starting at 0 lets
     * the first callback through.
     */
    private long lastSignalTime = 0;
    
    /**
     * Registered only in the fallback mode; each callback rebuilds the whole status string rather
     * than updating part of it.
     */
    private class SignalStrengthListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            // Report at most once per second
            if(Math.abs(System.currentTimeMillis() - lastSignalTime) > 1000) {
	            // The stamp is taken before the work, so a callback that then throws still uses up
	            // its one-second window. Math.abs above makes a clock set backwards count as
	            // elapsed time: a difference of -5000 ms becomes 5000 and passes.
	            lastSignalTime = System.currentTimeMillis();

	            try {
	            	int level = -1;
	            	// With no SIM, level stays -1 and is still passed to StatusTexts.signalText.
	            	if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
	            		 // getLevel is looked up reflectively; if the lookup or the call fails,
	            		 // the catch below skips the status update for this callback.
	            		 Method method = SignalStrength.class.getMethod("getLevel");
	            		 level = (Integer) method.invoke(signalStrength);
	            	}
	            			
	                // The text is the operator name (empty on an absent SIM), then the network
	                // generation, then the signal text, joined with no separator.
	                LockScreenHiddenActivity.setSignalStatus(getChinaOperatorName(telephonyManager)
	                        + SimCardUtil.getNetworkGeneration(context, -1) + StatusTexts.signalText(level));
	            } catch (Exception e) {
	            }
            }
        }
    }

    /**
     * Returns the network operator name if it contains the characters checked below, else the
     * name from the subscriber id. On an absent SIM, or on any exception, it returns "".
     */
    private String getChinaOperatorName(TelephonyManager telMag) {
        int simState = telMag.getSimState();
        if (TelephonyManager.SIM_STATE_ABSENT == simState) {
            return "";
        }
        try {
            String operatorName = telMag.getNetworkOperatorName();
            if (null != operatorName && operatorName.contains("中国")) {
                return operatorName;
            }
            // Reached when the network name is null or lacks those characters; SimCardUtil then
            // derives the operator from the subscriber id.
            String subscriberId = telMag.getSubscriberId();
            return SimCardUtil.getOperatorName(subscriberId);
        } catch (Exception e) {
            return "";
        }
    }

    public void startListening() {
    	// Unregisters whatever the fields hold before they are overwritten below. Without this,
    	// repeated calls would leave earlier listener objects registered with no reference left to
    	// remove them.
    	stopListening();

        // Each vendor exposes dual-SIM signal listening differently; pick by the detected mode
        int mode =  SimCardUtil.detectSimMode(context);                    
        if(mode == SimCardUtil.modeMSim) { 
            try {
                // The MSim manager is the "phone_msim" system service. Its listen has no slot
                // argument, so each registration's slot is known only through the index given to
                // SubscriptionSignalListener.
                Object telephonyMSMManager  = context.getSystemService("phone_msim");
                Class<?> telephonyMSMManagerExClass = Class.forName("android.telephony.MSimTelephonyManager");
                Method telephonyMSMManangerListenMethod = telephonyMSMManagerExClass.getMethod("listen", new Class<?>[] { PhoneStateListener.class, int.class });     
                                
				primaryListener = new SubscriptionSignalListener(0, context);                                
                secondaryListener = new SubscriptionSignalListener(1, context);                                   

                telephonyMSMManangerListenMethod.invoke(telephonyMSMManager, primaryListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
                telephonyMSMManangerListenMethod.invoke(telephonyMSMManager, secondaryListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);                   
            } catch (Exception e) {       
            }                        
        } else if (mode == SimCardUtil.modeGemini) { 
            try {  
                // listenGemini takes the slot as a trailing int, so both listeners go to the same
                // TelephonyManager with slots 0 and 1.
                Method telephonyGeminiListenMethod = TelephonyManager.class.getMethod("listenGemini", new Class<?>[] {PhoneStateListener.class, int.class, int.class });  
                primaryListener = new GeminiSignalListener(0, context);                                
                secondaryListener = new GeminiSignalListener(1, context);                                
                                
                telephonyGeminiListenMethod.invoke(telephonyManager, primaryListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE, 0);
                telephonyGeminiListenMethod.invoke(telephonyManager, secondaryListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE, 1);                   
            } catch (Exception e) {       

            }
        } else if(mode == SimCardUtil.modePhone2) {
        	// Each SIM has its own TelephonyManager, taken from the "phone" and "phone2" services,
        	// and the calls here are direct, not reflective.
        	TelephonyManager telephony = (TelephonyManager) context.getSystemService("phone");
        	TelephonyManager telephony1 = (TelephonyManager) context.getSystemService("phone2");

        	primaryListener = new PhoneServiceSignalListener(0, context);                        
            secondaryListener = new PhoneServiceSignalListener(1, context);

	    	telephony.listen(primaryListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
	    	telephony1.listen(secondaryListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
		} else if(mode == SimCardUtil.modeIccState) {
            // A single listener for signal strengths only; secondaryListener is not assigned here,
            // and stopListening checks only primaryListener in this mode.
            primaryListener = new BasicSignalListener(context);
	    	telephonyManager.listen(primaryListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		} else if(mode == SimCardUtil.modePhone0Phone1) {
        	// Same as the modePhone2 branch, but with services named "phone0" and "phone1".
        	TelephonyManager telephony = (TelephonyManager) context.getSystemService("phone0");
        	TelephonyManager telephony1 = (TelephonyManager) context.getSystemService("phone1");
        	
            primaryListener = new SimSignalListener(0, context);
            secondaryListener = new SimSignalListener(1, context);
	    	
	    	telephony.listen(primaryListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
	    	telephony1.listen(secondaryListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
		} else if(mode == SimCardUtil.modeDualSim) {	   
			try {   
				// listenDs takes the slot as its first argument, before the listener and the event
				// mask.
				Method telephonyDualSimManagerListenMethod = TelephonyManager.class.getMethod("listenDs", new Class<?>[] {int.class, PhoneStateListener.class, int.class });	
				
				primaryListener = new DsSignalListener(0, context);
				secondaryListener = new DsSignalListener(1, context);                        
                        
				telephonyDualSimManagerListenMethod.invoke(telephonyManager, 0, primaryListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
				telephonyDualSimManagerListenMethod.invoke(telephonyManager, 1, secondaryListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);                
			} catch (Exception e) {			
			}	
		} else if(mode == SimCardUtil.modeYulong) {
			try {
				Class<?> cpTelephonyManagerClass = Class.forName("com.yulong.android.telephony.CPTelephonyManager");                       
                // getDefault is static, hence the invoke with a null receiver; its result is the
                // object listenDual is called on.
                Method getDefaultMethod = cpTelephonyManagerClass.getMethod("getDefault");
                Object cpTelephonyManagerInstance = getDefaultMethod.invoke(null);
				
                Method listenDualMethod = cpTelephonyManagerClass.getMethod("listenDual", new Class<?>[] {CPPhoneStateListener.class, int.class });                       
                // One CpSignalListener is registered in this mode, held in cpListener instead of
                // the PhoneStateListener fields.
                cpListener = new CpSignalListener(context);  
                listenDualMethod.invoke(cpTelephonyManagerInstance, cpListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
			} catch(Exception e) {
			}
		} else if(mode == SimCardUtil.modeMtk) {
			try {
				// TelephonyManagerEx.getDefault is static. listen is then looked up on the runtime
				// class of the returned object and takes the slot as its last argument.
				Class<?> mtkCls = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
				Object mtkDm = mtkCls.getMethod("getDefault").invoke(null);				
						
				Class<?> c = mtkDm.getClass();
				Method m = c.getMethod("listen", new Class<?>[] { PhoneStateListener.class, int.class, int.class });
				
				primaryListener = new SlotSignalListener(0, context);
				secondaryListener = new SlotSignalListener(1, context);
				
				m.invoke(mtkDm, primaryListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE, 0);
				m.invoke(mtkDm, secondaryListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE, 1);
			} catch(Exception e) {
			}
		} else if(mode == SimCardUtil.modeMiui) {
			try {
				Class<?> miuiTmFactory = Class.forName("miui.telephony.TelephonyManagerFactory");
				// The factory returns one manager per slot index.
				Object tm0 = miuiTmFactory.getMethod("getDefault", int.class).invoke(null, 0);
				Object tm1 = miuiTmFactory.getMethod("getDefault", int.class).invoke(null, 1);
				
				// The listen method is taken from tm0's class and reused for tm1, which works only
				// when tm1 is an instance of that class; otherwise invoke throws and the catch
				// ends the branch. This branch catches Throwable, so Errors raised during the
				// lookup or the calls are absorbed as well as exceptions.
				Method listenMethod = tm0.getClass().getMethod("listen", PhoneStateListener.class, int.class);
				primaryListener = new MiuiSignalListener(0, context);
				secondaryListener = new MiuiSignalListener(1, context);				
				
				listenMethod.invoke(tm0, primaryListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
				listenMethod.invoke(tm1, secondaryListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
			} catch(Throwable e) {
			}
		} else if(mode == SimCardUtil.modeDefaultSim) {
            // Both listeners are registered on the same default TelephonyManager; only the index
            // given to each DefaultSimSignalListener tells them apart.
            primaryListener = new DefaultSimSignalListener(0, context);
            secondaryListener = new DefaultSimSignalListener(1, context);                                  

        	telephonyManager.listen(primaryListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
        	telephonyManager.listen(secondaryListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
		} else if(mode == SimCardUtil.modeAndroid22) {
            // Same registration as the modeDefaultSim branch, using SubIdSignalListener.
            primaryListener = new SubIdSignalListener(0, context);
            secondaryListener = new SubIdSignalListener(1, context);                                  

        	telephonyManager.listen(primaryListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
        	telephonyManager.listen(secondaryListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
		} else { 
	    	// Fallback for any other mode: one SignalStrengthListener for signal strengths only,
	    	// the only branch whose callback writes the status from within this class.
	    	primaryListener = new SignalStrengthListener();
	        
	    	telephonyManager.listen(primaryListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
    }
    
    public void stopListening() {
        // The mode is detected again rather than remembered from startListening, so the
        // unregistering call goes through the API of the mode detected now.
        int mode = SimCardUtil.detectSimMode(context);

        if(mode == SimCardUtil.modeMSim) { 
            try {
                Object telephonyMSMManager  = context.getSystemService("phone_msim");
                Class<?> telephonyMSMManagerExClass = Class.forName("android.telephony.MSimTelephonyManager");
                Method telephonyMSMManangerListenMethod = telephonyMSMManagerExClass.getMethod("listen", new Class<?>[] { PhoneStateListener.class, int.class });     
                
                // Both listeners must exist. If startListening never ran, or its branch threw
                // before assigning them, nothing is unregistered.
                if(primaryListener != null && secondaryListener != null) {
                    telephonyMSMManangerListenMethod.invoke(telephonyMSMManager, primaryListener, PhoneStateListener.LISTEN_NONE);
                    telephonyMSMManangerListenMethod.invoke(telephonyMSMManager, secondaryListener, PhoneStateListener.LISTEN_NONE);      
                }
            } catch (Exception e) {       
            }                        
        } else if (mode == SimCardUtil.modeGemini) { 
            try {  
                Method telephonyGeminiListenMethod = TelephonyManager.class.getMethod("listenGemini", new Class<?>[] {PhoneStateListener.class, int.class, int.class });  
                
                if(primaryListener != null && secondaryListener != null) {
	                telephonyGeminiListenMethod.invoke(telephonyManager, primaryListener, PhoneStateListener.LISTEN_NONE, 0);
	                telephonyGeminiListenMethod.invoke(telephonyManager, secondaryListener, PhoneStateListener.LISTEN_NONE, 1);  
                }
            } catch (Exception e) {       
            }
        } else if(mode == SimCardUtil.modePhone2) {
        	TelephonyManager telephony = (TelephonyManager) context.getSystemService("phone");
        	TelephonyManager telephony1 = (TelephonyManager) context.getSystemService("phone2");
	    	
	    	if(primaryListener != null && secondaryListener != null) {
		    	telephony.listen(primaryListener, PhoneStateListener.LISTEN_NONE);
		    	telephony1.listen(secondaryListener, PhoneStateListener.LISTEN_NONE);
	    	}
	    } else if(mode == SimCardUtil.modeIccState) {
	    	// This mode registers only primaryListener, so only that one is checked and
	    	// unregistered.
	    	if(primaryListener == null) {
	    		return;
	    	}

	    	telephonyManager.listen(primaryListener, PhoneStateListener.LISTEN_NONE);
	    } else if(mode == SimCardUtil.modePhone0Phone1) {
	    	TelephonyManager telephony = (TelephonyManager) context.getSystemService("phone0");
	    	TelephonyManager telephony1 = (TelephonyManager) context.getSystemService("phone1");
	    	
	    	if(primaryListener != null && secondaryListener != null) {
		    	telephony.listen(primaryListener, PhoneStateListener.LISTEN_NONE);
		    	telephony1.listen(secondaryListener, PhoneStateListener.LISTEN_NONE);
	    	}
	    } else if(mode == SimCardUtil.modeDualSim) {
			try {	
				Method telephonyDualSimManagerListenMethod = TelephonyManager.class.getMethod("listenDs", new Class<?>[] {int.class, PhoneStateListener.class, int.class });	
				
				if(primaryListener != null && secondaryListener != null) {
					
					telephonyDualSimManagerListenMethod.invoke(telephonyManager, 0, primaryListener, PhoneStateListener.LISTEN_NONE);
					telephonyDualSimManagerListenMethod.invoke(telephonyManager, 1, secondaryListener, PhoneStateListener.LISTEN_NONE);
				}
			} catch (Exception e) {			
			}	
		} else if(mode == SimCardUtil.modeYulong) {
			try {
				Class<?> cpTelephonyManagerClass = Class.forName("com.yulong.android.telephony.CPTelephonyManager");                       
                Method getDefaultMethod = cpTelephonyManagerClass.getMethod("getDefault");
                Object cpTelephonyManagerInstance = getDefaultMethod.invoke(null);
				
                Method listenDualMethod = cpTelephonyManagerClass.getMethod("listenDual", new Class<?>[] {CPPhoneStateListener.class, int.class });                       
                // In this mode only cpListener was registered, so it alone is checked.
                if(cpListener != null) {
	                listenDualMethod.invoke(cpTelephonyManagerInstance, cpListener, PhoneStateListener.LISTEN_NONE);
                }
			} catch(Exception e) {
			}
		} else if(mode == SimCardUtil.modeMtk) {
			try {
				Class<?> mtkCls = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
				Object mtkDm = mtkCls.getMethod("getDefault").invoke(null);				
						
				Class<?> c = mtkDm.getClass();
				Method m = c.getMethod("listen", new Class<?>[] { PhoneStateListener.class, int.class, int.class });
								
				if(primaryListener != null && secondaryListener != null) {
					m.invoke(mtkDm, primaryListener, PhoneStateListener.LISTEN_NONE, 0);
					m.invoke(mtkDm, secondaryListener, PhoneStateListener.LISTEN_NONE, 1);
				}
			} catch(Exception e) {
			}
		} else if(mode == SimCardUtil.modeMiui) {
			try {
				Class<?> miuiTmFactory = Class.forName("miui.telephony.TelephonyManagerFactory");
				Object tm0 = miuiTmFactory.getMethod("getDefault", int.class).invoke(null, 0);
				Object tm1 = miuiTmFactory.getMethod("getDefault", int.class).invoke(null, 1);
				
				Method listenMethod = tm0.getClass().getMethod("listen", PhoneStateListener.class, int.class);
								
				if(primaryListener != null && secondaryListener != null) {
					listenMethod.invoke(tm0, primaryListener, PhoneStateListener.LISTEN_NONE);
					listenMethod.invoke(tm1, secondaryListener, PhoneStateListener.LISTEN_NONE);
				}
			} catch(Throwable e) {
			}
		} else if(mode == SimCardUtil.modeDefaultSim) {
	    	if(primaryListener != null && secondaryListener != null) {
	        	telephonyManager.listen(primaryListener, PhoneStateListener.LISTEN_NONE);
	        	telephonyManager.listen(secondaryListener, PhoneStateListener.LISTEN_NONE);
	    	}
		} else if(mode == SimCardUtil.modeAndroid22) {
	    	if(primaryListener != null && secondaryListener != null) {
	        	telephonyManager.listen(primaryListener, PhoneStateListener.LISTEN_NONE);
	        	telephonyManager.listen(secondaryListener, PhoneStateListener.LISTEN_NONE);
	    	}
		} else { 
	    	// Mirrors the single-listener fallback and returns early when no listener was
	    	// assigned.
	    	if(primaryListener == null) {
	    		return;
	    	}
	        
	    	telephonyManager.listen(primaryListener, PhoneStateListener.LISTEN_NONE);
		}
    }
}
