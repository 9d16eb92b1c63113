/*
 * Holds one record where the file descriptors are all strings, FSize included, while Id, cate,
 * Async, IsDel, SynProgress, stat, SynSpeed and tcount are ints.
 */
package com.cn.talvelor.pu.entity;

public class Synfile {
	public int Id;
	public String FileId;
	public String Fname;
	public String FType;
	public String FSize;
	public String SavePath;
	public String DownPath;
	public int cate;
	public String GuideId;
	public int Async;
	public int IsDel;
	public String LastTime;
	public int SynProgress;
	public int stat;
	public int SynSpeed;
	public int tcount;
}
