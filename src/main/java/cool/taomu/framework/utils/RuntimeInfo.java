/*
 * Takes a one-time snapshot of JVM memory, heap, physical memory, CPU load and core count,
 * class-loading counts, thread count and process id. All of this happens in the constructor. Byte
 * counts are stored as text produced by ByteToSize.sizeDescription. On Linux it also runs cat on
 * sysfs files to read a temperature value. Nothing refreshes afterwards, so a new instance is
 * needed for new numbers. main prints one snapshot through toString.
 */
package cool.taomu.framework.utils;

import java.io.InputStream;
import java.lang.management.ClassLoadingMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;

import org.apache.commons.io.IOUtils;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtend.lib.annotations.ToString;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.InputOutput;
import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

@Accessors
@ToString
public class RuntimeInfo {
	private String vmInfo;

	private String javaInfo;
	
	/**
	 * Allocated heap minus free heap, as reported by Runtime, not the management bean.
	 */
	private String jvmMemUsed;

	private String jvmMemTotal;

	private String jvmMemFree;
	
	private String jvmMemMax;
	
	private String heapMemUsed;

	private String heapMemMax;

	private String heapMemCommitted;
	
	/**
	 * Formatted as "name arch X version Y" and later searched for "Linux".
	 */
	private String osInfo;
	
	private String memUsed;

	private String memFree;

	private String memTotal;
	
	/**
	 * Estimate of live threads taken from the root thread group.
	 */
	private int threadTotalNum;

	/**
	 * The runtime name up to the first '@'.
	 */
	private String pid;

	/* 类相关指标 */
	private long loadedClassCount;
	
	/**
	 * Every class loaded since start, including ones later unloaded.
	 */
	private long totalloadedClassCount;
	
	private long unloadedClassCount;
	
	/**
	 * Integer-divided file value; stays 0 off Linux or when both files give no output.
	 */
	private int cpuTemp;
	
	/**
	 * System-wide load in the range 0.0 to 1.0 from the com.sun bean, negative when the platform
	 * cannot report it.
	 */
	private double sysCpuload;
	
	private double proCpuload;
	
	private int cpuCore;
	
	public RuntimeInfo() {
		try {
			long vmFree = 0;
			long vmUse = 0;
			long vmTotal = 0;
			long vmMax = 0;

			Runtime rt = Runtime.getRuntime();
			vmTotal = rt.totalMemory();
			vmFree = rt.freeMemory();
			vmMax = rt.maxMemory();
			// Example: total 256 MB and free 200 MB give a used value of 56 MB.
			vmUse = vmTotal - vmFree;

			jvmMemFree = ByteToSize.sizeDescription(String.valueOf(vmFree));
			jvmMemUsed = ByteToSize.sizeDescription(String.valueOf(vmUse));
			jvmMemTotal = ByteToSize.sizeDescription(String.valueOf(vmTotal));
			jvmMemMax = ByteToSize.sizeDescription(String.valueOf(vmMax));

			OperatingSystemMXBean rawOsBean = ManagementFactory.getOperatingSystemMXBean();
			// The cast needs the platform bean to implement the com.sun extension; otherwise the
			// ClassCastException reaches the catch below and is rethrown.
			com.sun.management.OperatingSystemMXBean osMxBean = (com.sun.management.OperatingSystemMXBean) rawOsBean;
			osInfo = String.format("%s arch %s version %s", osMxBean.getName(), osMxBean.getArch(),
					osMxBean.getVersion());

			sysCpuload = osMxBean.getSystemCpuLoad();
			proCpuload = osMxBean.getProcessCpuLoad();
			cpuCore = osMxBean.getAvailableProcessors();
			
			
			long physicalFree = osMxBean.getFreePhysicalMemorySize();
			long physicalTotal = osMxBean.getTotalPhysicalMemorySize();
			// Used physical memory is derived the same way as JVM use: total minus free.
			long physicalUse = physicalTotal - physicalFree;

			 
		    // The test runs on the formatted osInfo string, so it matches the OS name part.
		    if(osInfo.contains("Linux")) {
		         // Linux树莓派等的CPU温度读取
	            InputStream tempStream = Runtime.getRuntime().exec("cat /sys/class/thermal/thermal_zone0/temp").getInputStream();
	            String tempContent = IOUtils.toString(tempStream,"UTF-8");
	            // cat writes errors to stderr, so a missing file leaves stdout empty and the hwmon
	            // file is tried next.
	            if(tempContent.equals("")) {
	                tempStream = Runtime.getRuntime().exec("cat /sys/class/hwmon/hwmon0/in0_input").getInputStream();
	                tempContent = IOUtils.toString(tempStream,"UTF-8");
	            }
	            String temperature = tempContent.trim();
	            // If both reads were empty, cpuTemp keeps its default of 0.
	            if(!temperature.equals("")) {
	            	// Example: "48312\n" trims to 48312 and integer division gives 48; non-numeric
	            	// text throws NumberFormatException, which makes the constructor fail.
	            	cpuTemp = Integer.parseInt(temperature)/1000;	
	            }
	            
		    }
		    
			
			memFree = ByteToSize.sizeDescription(String.valueOf(physicalFree));
			memUsed = ByteToSize.sizeDescription(String.valueOf(physicalUse));
			memTotal = ByteToSize.sizeDescription(String.valueOf(physicalTotal));
			
			ThreadGroup group = null;
			// The loop climbs to the root group, whose estimate counts the threads of the whole JVM.
			for (group = Thread.currentThread().getThreadGroup(); group.getParent() != null; group = group.getParent()) {
			}
			// activeCount is only an estimate, since threads can start or end while it counts.
			threadTotalNum = group.activeCount();
			// Example: a name of 12345@host gives the pid 12345.
			pid = ManagementFactory
			    .getRuntimeMXBean().getName().split("@")[0];
			
			
			RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
			vmInfo = String.format("%s version %s", runtime.getVmName(), runtime.getVmVersion());
			javaInfo = String.format("%s java version %s", runtime.getVmVendor(), System.getProperty("java.version"));
			
		 	ClassLoadingMXBean classLoading  = ManagementFactory.getClassLoadingMXBean();
		    loadedClassCount = classLoading.getLoadedClassCount();
		    totalloadedClassCount = classLoading.getTotalLoadedClassCount();
		    unloadedClassCount = classLoading.getUnloadedClassCount();
		    MemoryMXBean mem = ManagementFactory.getMemoryMXBean();
		    heapMemUsed = ByteToSize.sizeDescription(String.valueOf(mem.getHeapMemoryUsage().getUsed()));
		    // The heap max can be -1 when undefined, and that value is still passed on as the
		    // string "-1".
		    heapMemMax = ByteToSize.sizeDescription(String.valueOf(mem.getHeapMemoryUsage().getMax()));
		    heapMemCommitted = ByteToSize.sizeDescription(String.valueOf(mem.getHeapMemoryUsage().getCommitted()));
		} catch (Throwable _e) {
			// Checked exceptions from process execution or stream reading are rethrown unchecked,
			// so no half-built instance escapes.
			throw Exceptions.sneakyThrow(_e);
		}
	}

	public static void main(String[] args) {
		RuntimeInfo info = new RuntimeInfo();
		InputOutput.println(info);
	}

	/**
	 * Setters below only overwrite one field and recompute nothing, so a set value can disagree
	 * with the rest of the snapshot.
	 */
	@Pure
	public String getVmInfo() {
		return vmInfo;
	}

	public void setVmInfo(String vmInfo) {
		this.vmInfo = vmInfo;
	}

	@Pure
	public String getJavaInfo() {
		return javaInfo;
	}

	public void setJavaInfo(String javaInfo) {
		this.javaInfo = javaInfo;
	}

	@Pure
	public String getJvmMemUsed() {
		return jvmMemUsed;
	}

	public void setJvmMemUsed(String jvmMemUsed) {
		this.jvmMemUsed = jvmMemUsed;
	}

	@Pure
	public String getJvmMemTotal() {
		return jvmMemTotal;
	}

	public void setJvmMemTotal(String jvmMemTotal) {
		this.jvmMemTotal = jvmMemTotal;
	}

	@Pure
	public String getJvmMemFree() {
		return jvmMemFree;
	}

	public void setJvmMemFree(String jvmMemFree) {
		this.jvmMemFree = jvmMemFree;
	}

	@Pure
	public String getJvmMemMax() {
		return jvmMemMax;
	}

	public void setJvmMemMax(String jvmMemMax) {
		this.jvmMemMax = jvmMemMax;
	}

	@Pure
	public String getHeapMemUsed() {
		return heapMemUsed;
	}

	public void setHeapMemUsed(String heapMemUsed) {
		this.heapMemUsed = heapMemUsed;
	}

	@Pure
	public String getHeapMemMax() {
		return heapMemMax;
	}

	public void setHeapMemMax(String heapMemMax) {
		this.heapMemMax = heapMemMax;
	}

	@Pure
	public String getHeapMemCommitted() {
		return heapMemCommitted;
	}

	public void setHeapMemCommitted(String heapMemCommitted) {
		this.heapMemCommitted = heapMemCommitted;
	}

	@Pure
	public String getOsInfo() {
		return osInfo;
	}

	public void setOsInfo(String osInfo) {
		this.osInfo = osInfo;
	}

	@Pure
	public String getMemUsed() {
		return memUsed;
	}

	public void setMemUsed(String memUsed) {
		this.memUsed = memUsed;
	}

	@Pure
	public String getMemFree() {
		return memFree;
	}

	public void setMemFree(String memFree) {
		this.memFree = memFree;
	}

	@Pure
	public String getMemTotal() {
		return memTotal;
	}

	public void setMemTotal(String memTotal) {
		this.memTotal = memTotal;
	}

	@Pure
	public int getThreadTotalNum() {
		return threadTotalNum;
	}

	public void setThreadTotalNum(int threadTotalNum) {
		this.threadTotalNum = threadTotalNum;
	}

	@Pure
	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	@Pure
	public long getLoadedClassCount() {
		return loadedClassCount;
	}

	public void setLoadedClassCount(long loadedClassCount) {
		this.loadedClassCount = loadedClassCount;
	}

	@Pure
	public long getTotalloadedClassCount() {
		return totalloadedClassCount;
	}

	public void setTotalloadedClassCount(long totalloadedClassCount) {
		this.totalloadedClassCount = totalloadedClassCount;
	}

	@Pure
	public long getUnloadedClassCount() {
		return unloadedClassCount;
	}

	public void setUnloadedClassCount(long unloadedClassCount) {
		this.unloadedClassCount = unloadedClassCount;
	}

	@Pure
	public int getCpuTemp() {
		return cpuTemp;
	}

	public void setCpuTemp(int cpuTemp) {
		this.cpuTemp = cpuTemp;
	}

	@Pure
	public double getSysCpuload() {
		return sysCpuload;
	}

	public void setSysCpuload(double sysCpuload) {
		this.sysCpuload = sysCpuload;
	}

	@Pure
	public double getProCpuload() {
		return proCpuload;
	}

	public void setProCpuload(double proCpuload) {
		this.proCpuload = proCpuload;
	}

	@Pure
	public int getCpuCore() {
		return cpuCore;
	}

	public void setCpuCore(int cpuCore) {
		this.cpuCore = cpuCore;
	}

	@Override
	@Pure
	public String toString() {
		// Adds all 22 fields by name in the order they are declared.
		ToStringBuilder b = new ToStringBuilder(this);
		b.add("vmInfo", vmInfo);
		b.add("javaInfo", javaInfo);
		b.add("jvmMemUsed", jvmMemUsed);
		b.add("jvmMemTotal", jvmMemTotal);
		b.add("jvmMemFree", jvmMemFree);
		b.add("jvmMemMax", jvmMemMax);
		b.add("heapMemUsed", heapMemUsed);
		b.add("heapMemMax", heapMemMax);
		b.add("heapMemCommitted", heapMemCommitted);
		b.add("osInfo", osInfo);
		b.add("memUsed", memUsed);
		b.add("memFree", memFree);
		b.add("memTotal", memTotal);
		b.add("threadTotalNum", threadTotalNum);
		b.add("pid", pid);
		b.add("loadedClassCount", loadedClassCount);
		b.add("totalloadedClassCount", totalloadedClassCount);
		b.add("unloadedClassCount", unloadedClassCount);
		b.add("cpuTemp", cpuTemp);
		b.add("sysCpuload", sysCpuload);
		b.add("proCpuload", proCpuload);
		b.add("cpuCore", cpuCore);
		return b.toString();
	}
}
