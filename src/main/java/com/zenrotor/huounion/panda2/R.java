package com.zenrotor.huounion.panda2;

public final class R
{

  public R()
  {
  }

}
